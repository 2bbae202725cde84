package edu.dortatra.mobileapp.mysecurity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Main screen. It arms and disarms over MQTT and mirrors the status replies from security/status.
 */
public class MainActivity extends Shared{

    private Button armBtn;
    private MqttAndroidClient client;
    private static String TAG = "myApp";
    private ImageView armImg;
    private TextView sysStatus;
    private ImageView imgStatus;


//-------onCreate - Bundle savedInstance State with no return.------------------------------------------------------------------//
//Getting information of specific ID items
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the XML
        setContentView(R.layout.activity_main);

// Set images
        Bitmap bcloseImage = BitmapFactory.decodeResource(getResources(), R.drawable.close);
        // Getting close image
        Bitmap bopenImage = BitmapFactory.decodeResource(getResources(), R.drawable.open);
        // Getting open image

        // Getting the button ID
        armBtn = (Button)findViewById(R.id.armBtn);

        // Getting the ImageView ID
        armImg = (ImageView)findViewById(R.id.armImg);

        // Getting the TextView ID
        sysStatus = (TextView)findViewById(R.id.textStatus);

        // Getting the ImageView ID
        imgStatus = (ImageView)findViewById(R.id.imgStatus);

        // Getting the button ID
        final Button sensorsBtn = (Button)findViewById(R.id.sensorsBtn);

        // Getting the Button ID
        final Button logsBtn = (Button)findViewById(R.id.logsBtn);

        // Buffer for the broker URI from the config file
        StringBuffer buffer = new StringBuffer("");

        //read from the config file
        try {
            // Same read as in Logs. Lines are joined without separators, and a missing file leaves
            // the URI empty.
            FileInputStream fis = openFileInput("config.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = bufferedReader.readLine();
            while (line != null) {
                buffer.append(line);
                line = bufferedReader.readLine();
            }
            inputStreamReader.close();
            // Reading the text

        } catch (IOException e){
            e.printStackTrace();
            // Error printed
        }
        String clientId = MqttClient.generateClientId();
        client = new MqttAndroidClient(this.getApplicationContext(), buffer.toString(), clientId);

        try {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName("username");
            options.setPassword("password".toCharArray());
            // A clean session drops earlier subscriptions, so the status topic is subscribed again
            // after every connect.
            options.setCleanSession(true);


            IMqttToken token = client.connect(options);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // Asks for the current status so the screen can be set from the reply rather
                    // than from the layout defaults.
                    subscribeFunc(client, "security/status");
                    publishFunc(client, "security/status", "Request status", false);
                    // Request the status and subscribe to status updates
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "MqttConnect Failure.");
                }
                // If connecting to the broker failed
            });
        } catch (MqttException e){
            e.printStackTrace();
            // Error printed
        }

//-------setOnClickListener - View v with no return.-------------------------------------------------------------//
// What to do when arm button is clicked, changes ImageView and TextView accordingly
        armBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
// Only handles when currently "Arm" is clicked
                if (armBtn.getText().toString().equals(getResources().getString(R.string.arm))){
                    // The screen switches right away, without waiting for a reply. A later "Reply:
                    // ON"/"Reply: OFF" sets it again.
                    publishFunc(client, "security/onoff", "ARM", false);
                    // Package to send to server, retain is false
                    armBtn.setText(getResources().getString(R.string.disarm));
                    // String from strings.xml
                    armImg.setImageBitmap(bopenImage);
                    // Setting arm image to open
                    sysStatus.setText(getResources().getString(R.string.armed));
                    // Setting text for armed status
                    imgStatus.setImageBitmap(bcloseImage);
                    // Setting image to close
                    sensorsBtn.setEnabled(true);
                    // Sensors are enabled
                    logsBtn.setEnabled(true);
                    // Logs are enabled
                } else {
                    // Do when "Disarm" is clicked
                    publishFunc(client, "security/onoff", "DISARM", false);
                    //Package to send to server
                    armBtn.setText(getResources().getString(R.string.arm));
                    // String from strings.xml
                    armImg.setImageBitmap(bcloseImage);
                    // Setting image to close
                    sysStatus.setText(getResources().getString(R.string.unarmed));
                    // Setting text to unarmed
                    imgStatus.setImageBitmap(bopenImage);
                    // Setting image to open
                    sensorsBtn.setEnabled(false);
                    // Sensors are disabled
                    logsBtn.setEnabled(false);
                    // Logs are disabled
                }
            }
        });
// Getting the status information
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // The payload must equal "Reply: ON" exactly, case included. Any other payload
                // only reaches the log at the end.
                if (new String(message.getPayload()).contentEquals("Reply: ON")) {
                    Log.d(TAG, "inside Reply ON");
                    // armBtn is enabled only in the two reply branches, so it follows a status
                    // reply from the broker.
                    armBtn.setEnabled(true);
                    // Button is enabled
                    armBtn.setText(getResources().getString(R.string.disarm));
                    // Change button text to disarm
                    armImg.setImageBitmap(bopenImage);
                    // Setting image to open Box
                    sysStatus.setText(getResources().getString(R.string.armed));
                    // Setting text to armed status
                    imgStatus.setImageBitmap(bcloseImage);
                    // Setting image to close box
                    sensorsBtn.setEnabled(true);
                    // Enable sensors interface
                    logsBtn.setEnabled(true);
                    // Enable log interface
                } else if (new String(message.getPayload()).contentEquals("Reply: OFF")) {
                    Log.d(TAG, "inside Reply OFF");
                    armBtn.setEnabled(true);
                    // Button is enabled
                    armBtn.setText(getResources().getString(R.string.arm));
                    // Change button text to arm
                    armImg.setImageBitmap(bcloseImage);
                    // Setting image
                    sysStatus.setText(getResources().getString(R.string.unarmed));
                    // Setting text of system status
                    imgStatus.setImageBitmap(bopenImage);
                    // Setting image
                    sensorsBtn.setEnabled(false);
                    // Make unavailable sensors interface
                    logsBtn.setEnabled(false);
                }
                // Every message is logged, whether or not it matched a reply.
                Log.d(TAG, topic+ " " +new String(message.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {


            }

        });

//-------setOnClickListener - View v with no return.-------------------------------------------------------------//
// What to do when sensors button is clicked
        sensorsBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Sensors.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
//-------setOnClickListener - View v with no return.-------------------------------------------------------------//
// What to do when log button is clicked
        logsBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Logs.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

//-------OnCreateOptionsMenu- Menu menu with Boolean return.-------------------------------------------------------------//
// Show the configure button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Index 2 depends on the item order in menu_main.
        menu.getItem(2).setVisible(true);
        menu.getItem(2).setEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }

//-------OnOptionsItemSelected - MenuItem item with Boolean return.-------------------------------------------------------------//
// Open the configure screen
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_configure) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, Configure.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        disconnect(client);
        client.unregisterResources();
    }
}
