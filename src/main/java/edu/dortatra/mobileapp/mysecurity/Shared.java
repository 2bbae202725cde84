/*
 * Gives the broker screens one place to publish, subscribe and disconnect through a Paho
 * MqttAndroidClient that the caller owns and has connected. Every call uses QoS 1. Any
 * MqttException is logged under the tag "shared" with its stack trace and then dropped, so callers
 * never see a failure.
 */
package edu.dortatra.mobileapp.mysecurity;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Base of the screens that talk to the broker: publishes, subscribes and disconnects through the
 * client that each screen makes.
 */
public class Shared extends AppCompatActivity {
    private static String TAG = "shared";

    // Sends the payload on the topic, retained or not.
    public void publishFunc(MqttAndroidClient client, String topic, String payload, boolean retained) {
        try {
            // The payload is encoded with the platform's default charset. QoS 1 means
            // at-least-once delivery, so a subscriber may receive the same message twice.
            client.publish(topic, payload.getBytes(), 1, retained);
        } catch (MqttException e) {
            Log.e(TAG, "Publish to " + topic + " failed.");
            e.printStackTrace();
        }
    }

    // Messages on the topic then reach the client's MqttCallback.
    public void subscribeFunc(MqttAndroidClient client, String topic) {
        try {
            client.subscribe(topic, 1);
        } catch (MqttException e) {
            Log.e(TAG, "Subscribe to " + topic + " failed.");
            e.printStackTrace();
        }
    }

    public void disconnect(MqttAndroidClient client) {
        try {
            client.disconnect();
        } catch (MqttException e) {
            Log.e(TAG, "Disconnect failed.");
            e.printStackTrace();
        }
    }
}
