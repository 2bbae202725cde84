/*
 * A JUnit rule that, before each test, makes Paho's MqttService answer the screens' bind requests
 * and makes the app's sounds playable. Afterwards it tears these down, together with the
 * controller client if one was made. Tests seed files with write or configure() and listen as the
 * device with controller(). They then pump the main looper with reply, until or idle while broker
 * traffic arrives on Paho's threads.
 */
package edu.dortatra.mobileapp.mysecurity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a run under Robolectric, done as Android would do it: binds Paho's
 * MqttService for the screens, registers the sounds, and plays the controller's end on the broker.
 */
public class Host extends ExternalResource {
    /**
     * Set with -Dbroker=...; the same URI is both written to config.txt for the screens and used
     * by the controller client.
     */
    static final String BROKER = System.getProperty("broker", "tcp://127.0.0.1:1883");
    /** What the controller's end heard, as "topic payload". */
    final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled by the create listener in creation order; playing() returns the first started one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    private ServiceController<MqttService> service;
    private MqttClient controller;
    private Application app;

    @Override
    protected void before() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MqttService.class).create();
        // Under Robolectric, a bindService call only connects when a binder is registered for the
        // component. This registers one, so any bind to MqttService receives the binder of the
        // service created above, and the screens' MqttAndroidClient can work.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.get().onBind(new Intent()));
        for (int id : new int[] {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.defaultsound}) {
            // Each sound is given a 400 ms duration and no preparation delay, so a player using
            // one of these sources can prepare and play under the shadow.
            ShadowMediaPlayer.addMediaInfo(sound(id), new ShadowMediaPlayer.MediaInfo(400, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Override
    protected void after() {
        service.destroy();
        try {
            if (controller != null) {
                controller.disconnect();
                // Disconnect comes first because Paho's MqttClient refuses to close while
                // connected. Any error is printed rather than thrown, so teardown cannot fail the
                // test.
                controller.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    DataSource sound(int rawId) {
        // Must equal the data source that a screen's player gets for this resource, since before()
        // registers media under it and tests compare it with playing().
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + rawId);
    }

    /** The sound that a screen plays now, or null. */
    DataSource playing() {
        for (ShadowMediaPlayer player : players) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                return player.getDataSource();
            }
        }
        return null;
    }

    /** Points the screens at the broker, as the Configure screen would. */
    void configure() throws Exception {
        write("config.txt", BROKER.getBytes());
    }

    void write(String name, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), name))) {
            out.write(data);
        }
    }

    /** Connects the controller's end, hearing the given topics. */
    void controller(String... topics) throws Exception {
        controller = new MqttClient(BROKER, MqttClient.generateClientId(), new MemoryPersistence());
        controller.connect();
        for (String topic : topics) {
            // The listener runs on Paho's thread while tests read heard on the test thread, hence
            // the synchronized list. An entry looks like "security/status Request status".
            controller.subscribe(topic, (t, message) -> heard.add(t + " " + new String(message.getPayload())));
        }
    }

    /** Runs the main looper until done holds or the time is up; tells whether it holds. */
    boolean idle(long millis, BooleanSupplier done) throws Exception {
        // Each pass checks done first, then the deadline, then idles the looper and sleeps 20 ms.
        // With done never true and millis 500, about 25 passes run before false is returned.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** Runs the main looper until done holds; fails after ten seconds. */
    void until(String what, BooleanSupplier done) throws Exception {
        if (!idle(10000, done)) {
            fail("Timed out waiting for " + what);
        }
    }

    /** Publishes once as the controller, then runs the main looper until done holds. */
    void reply(String topic, String payload, BooleanSupplier done) throws Exception {
        controller.publish(topic, new MqttMessage(payload.getBytes()));
        until(payload + " on " + topic, done);
    }

    /** Runs the sound timers out; tells whether every player that was made is released. */
    boolean soundsReleased() {
        // Four seconds of simulated time run past each 400 ms sound, so work posted for that span
        // runs. END is the state a player reaches once it is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return players.stream().allMatch(player -> player.getState() == ShadowMediaPlayer.State.END);
    }

    /** Destroys the screen; tells whether its client disconnected and unbound Paho's service. */
    boolean released(ActivityController<? extends Shared> screen) {
        screen.pause().stop().destroy();
        // Both must hold: Paho's service called stopSelf, and the application has no bound service
        // connection left.
        return shadowOf(service.get()).isStoppedBySelf() && shadowOf(app).getBoundServiceConnections().isEmpty();
    }
}
