package edu.dortatra.mobileapp.mysecurity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
 * Shows the latest message on security/log, requesting one on connect and on refresh.
 */
public class Logs extends Shared{
    private static String TAG = "logs";
    private MqttAndroidClient client;
    private TextView logMsg;


//-------onCreate - Bundle savedInstanceState with no return.------------------------------------------------------------//
// Sets or gets necessary information
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Getting the XML file
        setContentView(R.layout.logs);

// Setting logMsg equal to ID if TextView
        logMsg = (TextView) findViewById(R.id.logs);
        StringBuffer buffer = new StringBuffer("");

        //read from the config file
        try {
            FileInputStream fis = openFileInput("config.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // Lines are joined with no separator, so the URI has to sit on one line. If config.txt
            // is missing, the buffer stays empty.
            String line = bufferedReader.readLine();
            while (line != null) {
                buffer.append(line);
                line = bufferedReader.readLine();
            }
            inputStreamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Error printed
        }
        // Creation of the client for the broker URI from the config file
        String clientId = MqttClient.generateClientId();
        client = new MqttAndroidClient(this.getApplicationContext(), buffer.toString(), clientId);

        try {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName("username");
            options.setPassword("password".toCharArray());
            // With a clean session the broker keeps no subscriptions between connections, so
            // onSuccess subscribes again on every connect.
            options.setCleanSession(true);
            // Setting the connection options for the user
            IMqttToken token = client.connect(options);
            token.setActionCallback(new IMqttActionListener() {
                // When the connection is successful
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "onSuccess");
                    // The request is published to the same topic this screen subscribes to, which
                    // is why messageArrived has to filter it out.
                    subscribeFunc(client, "security/log");
                    publishFunc(client, "security/log", "Request log", false);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "MqttConnect Failure.");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            // Shows log messages, ignoring the echoed log requests
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                if (topic.compareToIgnoreCase("security/log") == 0) {
                    // The match ignores case, so any casing of "Request log" is dropped.
                    if (new String(message.getPayload()).compareToIgnoreCase("Request log") != 0) {
                        // setText replaces the text, so only the most recent log message stays
                        // visible.
                        logMsg.setText(new String(message.getPayload()));
                    }
                }
            }

            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });

    }

//-------OnCreateOptionsMenu - Menu menu with Boolean return.------------------------------------------------------------//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Index 1 depends on the item order in menu_main.
        menu.getItem(1).setVisible(true);
        menu.getItem(1).setEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }


//-------onOptionsItemSelected - MenuItem item with Boolean return.------------------------------------------------------------------//
// Gives feedback on whether or not option is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Go to settings
            Intent intent = new Intent();
            intent.setClass(Logs.this, SettingActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);

            return true;
        }
        else if (id == R.id.action_refresh){
            // Request the log again
            publishFunc(client, "security/log", "Request log", false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Back has already disconnected a screen that is finishing.
        if (!isFinishing()) {
            disconnect(client);
        }
        client.unregisterResources();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
// Disconnects from the MQTT broker
        disconnect(client);
// Intent to switch panes
        Intent intent = new Intent(Logs.this, MainActivity.class);
        startActivity(intent);
    }
}
