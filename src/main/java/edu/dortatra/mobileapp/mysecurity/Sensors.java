/*
 * Shows a live list of motion and door sensors fed by an MQTT broker, and sounds an alarm when one
 * of them reports. onCreate reads the broker URI from config.txt and connects. Only once the
 * connection succeeds does it subscribe to security/idApp, publish a request there and subscribe
 * to security/sensor. Replies on security/idApp build the sensor rows, and later security/sensor
 * messages update the matching row with a timestamped status. The alarm sound depends on the two
 * bytes in alarmSettings.txt that SettingActivity writes, and on the static active flag, which
 * onStart and onStop toggle.
 */
package edu.dortatra.mobileapp.mysecurity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class Sensors extends Shared {

    /**
     * Created in onCreate and shared with both callbacks. It is disconnected on Back or in
     * onDestroy, and its resources are unregistered on every destroy.
     */
    private MqttAndroidClient client;
    /**
     * Created in the connect success callback, so message handling relies on a successful connect
     * having run first. Each entry is one sensor row; status updates replace entries by index.
     */
    private List<ListItem> motionList;
    private List<ListItem> doorList;
    private static String TAG = "sensors";
    /**
     * Static, so it is shared by every instance of this screen. It is true only between onStart
     * and onStop, and gates the alarm sound so that messages handled while the screen is hidden
     * stay silent.
     */
    static boolean active = false;
    /**
     * Read on every timer tick in playSound. Values 0, 1 and 2 pick sound1 to sound3, and anything
     * else picks defaultsound. A later playSound call changes what a still-running timer plays.
     */
    public int soundPlaying = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensors);

        //icons for the motion sensor and door sensor lists
        final Bitmap motionImage = BitmapFactory.decodeResource(getResources(), R.drawable.motion);
        final Bitmap doorImage = BitmapFactory.decodeResource(getResources(), R.drawable.door);

        //reads the broker address of the connection from config.txt
        StringBuffer buffer = new StringBuffer("");
        try {
            String line;
            FileInputStream fileInputStream = this.openFileInput("config.txt");
            InputStreamReader inputReader = new InputStreamReader(fileInputStream);
            BufferedReader bfReader = new BufferedReader(inputReader);
            line = bfReader.readLine();
            while (line != null) {
                buffer.append(line);
                line = bfReader.readLine();
            }
            // Closing the outer reader also closes the wrapped file stream.
            inputReader.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // A fresh id on each creation, so every new instance of this screen connects as a separate
        // client.
        String clientId = MqttClient.generateClientId();
        client = new MqttAndroidClient(this.getApplicationContext(), buffer.toString(), clientId);
        try {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName("username");
            options.setPassword("password".toCharArray());
            // With a clean session the broker keeps no subscriptions between connections, which is
            // why they are remade in onSuccess on every connect.
            options.setCleanSession(true);

            // connect returns at once; the listener attached below runs when the attempt
            // completes.
            IMqttToken token = client.connect(options);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.d(TAG, "onSuccess");
                    // Subscribing before publishing makes sure the reply on the same topic is
                    // received. The request itself also comes back, but its text contains neither
                    // "Motion" nor "Door", so it adds no row.
                    subscribeFunc(client, "security/idApp");
                    publishFunc(client, "security/idApp", "Request sensor id", false);
                    motionList = new ArrayList<ListItem>();
                    doorList = new ArrayList<ListItem>();
                    subscribeFunc(client, "security/sensor");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.e(TAG, "MqttConnect Failure.");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }

        // Registered after connect is called, but messages can only arrive once onSuccess has
        // subscribed.
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // compareToIgnoreCase returning 0 means the topics are equal ignoring case.
                if (topic.compareToIgnoreCase("security/idApp") == 0) {
                    // Each payload line is one sensor id. For example, "Motion 1\nDoor 2" adds a
                    // motion row "MOTION 1" and a door row "DOOR 2". The check for "Motion" is
                    // case-sensitive and is tried first.
                    String[] lines = new String(message.getPayload()).split("\n");
                    for (int index = 0; index < lines.length; index++) {
                        if (lines[index].contains("Motion")) {
                            ListItem temp = new ListItem();
                            temp.image = motionImage;
                            temp.sensorId = lines[index].toUpperCase();
                            temp.sensorStatus = "";
                            motionList.add(temp);
                            // The adapter is rebuilt and reattached after each addition so that
                            // the ListView shows the new row.
                            ListItemAdapter adapter = new ListItemAdapter(getApplicationContext(), 0, motionList);
                            ListView listView = (ListView) findViewById(R.id.motionList);
                            listView.setAdapter(adapter);
                        } else if (lines[index].contains("Door")) {
                            ListItem temp = new ListItem();
                            temp.image = doorImage;
                            temp.sensorId = lines[index].toUpperCase();
                            temp.sensorStatus = "";
                            doorList.add(temp);
                            ListItemAdapter adapter = new ListItemAdapter(getApplicationContext(), 0, doorList);
                            ListView listView = (ListView) findViewById(R.id.doorList);
                            listView.setAdapter(adapter);
                        }
                    }
                } else if (topic.compareToIgnoreCase("security/sensor") == 0) {
                    //load notification settings
                    File file = new File(getApplicationContext().getFilesDir(), "alarmSettings.txt");
                    // Defaults used if the settings file cannot be read. A flag of 0 keeps the alarm
                    // silent. Byte 0 of the file is the on/off flag and byte 1 is the sound index,
                    // as SettingActivity writes them.
                    byte notificationFlag = 0;
                    byte sound = -1;
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        // The buffer is sized to the whole file, and only bytes 0 and 1 are used.
                        byte[] byteArray = new byte[(int) file.length()];
                        fis.read(byteArray);
                        fis.close();
                        notificationFlag = byteArray[0];
                        sound = byteArray[1];
                    } catch (IOException ioe) {
                        System.err.println("FILE ERROR");
                    }

                    //we have a motion sensor
                    if ((new String(message.getPayload())).contains("MOTION")) {
                        String[] words = new String(message.getPayload()).split("\\s+");
                        // The loop does not stop at a match, so every row with that id is updated.
                        for (int index = 0; index < motionList.size(); index++) {
                            if (motionList.get(index).sensorId.compareToIgnoreCase(words[0] + " " + words[1]) == 0) {
                                // A new item replaces the old one instead of mutating it, so the
                                // old status is discarded.
                                ListItem temp = new ListItem();
                                temp.image = motionImage;
                                temp.sensorId = motionList.get(index).sensorId;
                                Calendar cal = Calendar.getInstance();
                                // A 12-hour clock, with periods between hour, minute and second,
                                // followed by the AM/PM marker.
                                SimpleDateFormat simpleDate = new SimpleDateFormat("EEE, MMM dd yyyy hh.mm.ss aa");
                                temp.sensorStatus = "Movement Detected " + simpleDate.format(cal.getTime());
                                motionList.set(index, temp);
                                ListItemAdapter adapter = new ListItemAdapter(getApplicationContext(), 0, motionList);
                                ListView listView = (ListView) findViewById(R.id.motionList);
                                listView.setAdapter(adapter);
                            }
                        }
                        //play the alarm sound if notifications are on
                        if (active && sound != -1 && notificationFlag != 0)
                            playSound(sound);
                    }
                    //we have a door sensor
                    else if ((new String(message.getPayload())).contains("DOOR")) {
                        // A door payload needs at least three words. For example, "DOOR 2 OPEN"
                        // updates row "DOOR 2" with the status "OPEN" followed by the time.
                        String[] words = new String(message.getPayload()).split("\\s+");
                        for (int index = 0; index < doorList.size(); index++) {
                            if (doorList.get(index).sensorId.compareToIgnoreCase(words[0] + " " + words[1]) == 0) {
                                ListItem temp = new ListItem();
                                temp.image = doorImage;
                                temp.sensorId = doorList.get(index).sensorId;
                                Calendar cal = Calendar.getInstance();
                                SimpleDateFormat simpleDate = new SimpleDateFormat("EEE, MMM dd yyyy hh.mm.ss aa");
                                String dateTime = simpleDate.format(cal.getTime());
                                temp.sensorStatus = words[2] + " " + dateTime;
                                doorList.set(index, temp);
                                ListItemAdapter adapter = new ListItemAdapter(getApplicationContext(), 0, doorList);
                                ListView listView = (ListView) findViewById(R.id.doorList);
                                listView.setAdapter(adapter);
                            }
                        }
                        //play the alarm sound if notifications are on
                        if (active && sound != -1 && notificationFlag != 0)
                            playSound(sound);
                    }
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    /**
     * Creates four new players on each call and plays the chosen one on each tick of a
     * three-second timer with one-second intervals. onFinish then stops and releases all four.
     */
    public void playSound(final int sound) {

        final MediaPlayer sample1 = MediaPlayer.create(this, R.raw.sound1);
        final MediaPlayer sample2 = MediaPlayer.create(this, R.raw.sound2);
        final MediaPlayer sample3 = MediaPlayer.create(this, R.raw.sound3);
        final MediaPlayer defaultSound = MediaPlayer.create(this, R.raw.defaultsound);
        soundPlaying = sound;
        //play sound every second for 3 seconds
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
                // Each case stops the other two numbered samples before starting its own. Any
                // index outside 0 to 2, such as 5, falls to defaultsound.
                switch (soundPlaying) {
                    case 0:
                        sample2.stop();
                        sample3.stop();
                        sample1.start();
                        break;
                    case 1:
                        sample1.stop();
                        sample3.stop();
                        sample2.start();
                        break;
                    case 2:
                        sample2.stop();
                        sample1.stop();
                        sample3.start();
                        break;
                    default:
                        defaultSound.start();
                        break;
                }
            }
            @Override
            public void onFinish() {
                // All four players are stopped and released when the timer ends, whichever one
                // played.
                sample1.stop();
                sample2.stop();
                sample3.stop();
                defaultSound.stop();
                sample1.release();
                sample2.release();
                sample3.release();
                defaultSound.release();
            }

        }.start();
    }



    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The first menu item is forced visible and enabled on this screen.
        menu.getItem(0).setVisible(true);
        menu.getItem(0).setEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Opens SettingActivity with an empty bundle.
            Intent intent = new Intent();
            intent.setClass(this, SettingActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on, arriving sensor messages still update the lists but no longer play a
        // sound.
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back has already disconnected a screen that is finishing.
        if (!isFinishing()) {
            disconnect(client);
        }
        // Runs on every destroy, whether or not the disconnect above ran.
        client.unregisterResources();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, then the client is disconnected and MainActivity is started.
        super.onBackPressed();
        disconnect(client);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * One row of either list. sensorStatus stays empty until the first matching security/sensor
     * message arrives.
     */
    public class ListItem {
        public Bitmap image;
        public String sensorId;
        public String sensorStatus;
    }

    public class ListItemAdapter extends ArrayAdapter<ListItem> {
        private LayoutInflater mInflater;

        public ListItemAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
            // The resource id passed is 0 and goes unused, because getView inflates
            // sensor_list_item itself.
            super(context, textViewResourceId, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item = getItem(position);
            // A new row view is inflated on every call instead of reusing convertView.
            View v = mInflater.inflate(R.layout.sensor_list_item, null, false);
            ImageView imageView = (ImageView) v.findViewById(R.id.image);
            imageView.setImageBitmap(item.image);
            TextView secIdView = (TextView) v.findViewById(R.id.sId);
            secIdView.setText(item.sensorId);
            TextView sStatusView = (TextView) v.findViewById(R.id.sStatus);
            sStatusView.setText(item.sensorStatus);
            return v;
        }
    }
}
