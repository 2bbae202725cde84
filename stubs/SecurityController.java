/*
 * Stand-in for the security controller, the device that the app drives over MQTT. It is not the
 * device's software: it only answers the app's requests from its own state, so that the app can
 * be run against a real broker.
 *
 * Start: SecurityController BROKER_URI SENSOR_ID... (e.g. tcp://127.0.0.1:1883 "Motion 1" "Door 1").
 * Each line typed on standard input (e.g. "MOTION 1", "DOOR 1 OPEN") is published on
 * security/sensor as a sensor firing.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class SecurityController implements MqttCallback {
    private final MqttAsyncClient client;
    private final List<String> sensorIds;
    private final List<String> log = new ArrayList<String>();
    private boolean armed = false;

    SecurityController(String brokerUri, List<String> sensorIds) throws MqttException {
        this.sensorIds = sensorIds;
        client = new MqttAsyncClient(brokerUri, MqttAsyncClient.generateClientId(), new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("username");
        options.setPassword("password".toCharArray());
        client.connect(options).waitForCompletion();
        client.subscribe(new String[] {"security/status", "security/onoff", "security/idApp", "security/log"},
                new int[] {1, 1, 1, 1}).waitForCompletion();
    }

    public static void main(String[] args) throws Exception {
        SecurityController controller = new SecurityController(args[0], Arrays.asList(args).subList(1, args.length));
        System.out.println("Controller connected to " + args[0] + "; sensors " + controller.sensorIds);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String event = line.trim();
            if (!event.isEmpty()) {
                controller.record("Sensor " + event);
                controller.client.publish("security/sensor", event.getBytes(), 1, false);
            }
        }
        controller.client.disconnect().waitForCompletion();
    }

    private synchronized void record(String event) {
        log.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + event);
        System.out.println(log.get(log.size() - 1));
    }

    // Not waited for: the publish completes on the thread that runs messageArrived.
    private void answer(String topic, String payload) throws MqttException {
        client.publish(topic, payload.getBytes(), 1, false);
    }

    // Requests and commands are answered; anything else, such as this controller's own answers
    // echoed back, is ignored.
    @Override
    public synchronized void messageArrived(String topic, MqttMessage message) throws Exception {
        String payload = new String(message.getPayload());
        if (topic.equals("security/onoff") && (payload.equals("ARM") || payload.equals("DISARM"))) {
            armed = payload.equals("ARM");
            record(armed ? "Armed" : "Disarmed");
            answer("security/status", armed ? "Reply: ON" : "Reply: OFF");
        } else if (topic.equals("security/status") && payload.equals("Request status")) {
            answer("security/status", armed ? "Reply: ON" : "Reply: OFF");
        } else if (topic.equals("security/idApp") && payload.equals("Request sensor id")) {
            answer("security/idApp", String.join("\n", sensorIds));
        } else if (topic.equals("security/log") && payload.equals("Request log")) {
            answer("security/log", String.join("\n", log));
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.out.println("Connection lost: " + cause);
        System.exit(1);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
