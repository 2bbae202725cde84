/*
 * Checks the Sensors screen. On start it requests the sensor ids and fills its lists from the
 * newline-separated reply. It then updates a row's status when a matching message arrives on
 * security/sensor. It plays the saved alarm sound only when notifications are on in
 * alarmSettings.txt.
 */
package edu.dortatra.mobileapp.mysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
    @Rule
    public Host host = new Host();

    private ActivityController<Sensors> screen;
    private ListView motion;
    private ListView door;

    private void openWithSensors() throws Exception {
        host.controller("security/idApp");
        host.configure();
        screen = Robolectric.buildActivity(Sensors.class).setup();
        Sensors sensors = screen.get();
        motion = (ListView) sensors.findViewById(R.id.motionList);
        door = (ListView) sensors.findViewById(R.id.doorList);
        host.until("the id request", () -> host.heard.contains("security/idApp Request sensor id"));
        // Ids appear upper-cased in the rows, so "Motion 1" shows as "MOTION 1". The Window id
        // goes to neither list read here.
        host.reply("security/idApp", "Motion 1\nWindow 1\nDoor 1", () -> door.getAdapter() != null);
    }

    private static Sensors.ListItem row(ListView list) {
        // Each list holds one sensor here, so position 0 is its row.
        return (Sensors.ListItem) list.getAdapter().getItem(0);
    }

    @Test
    public void idsFillTheListsAndSensorMessagesUpdateTheirRows() throws Exception {
        openWithSensors();
        assertEquals(1, motion.getAdapter().getCount());
        assertEquals(1, door.getAdapter().getCount());
        assertEquals("MOTION 1", row(motion).sensorId);
        // A row's status stays empty until its sensor fires, which is what the waits below rely
        // on.
        assertEquals("", row(motion).sensorStatus);
        assertNotNull(row(motion).image);
        assertNotNull(row(door).image);
        assertEquals("DOOR 1", row(door).sensorId);

        // The controller publishes on security/sensor even though it does not listen there. The
        // wait ends once the row's status is set.
        host.reply("security/sensor", "MOTION 1", () -> !row(motion).sensorStatus.isEmpty());
        assertTrue(row(motion).sensorStatus.startsWith("Movement Detected "));
        host.reply("security/sensor", "DOOR 1 OPEN", () -> !row(door).sensorStatus.isEmpty());
        assertTrue(row(door).sensorStatus.startsWith("OPEN "));
        // Notifications were never turned on, so nothing plays.
        assertNull(host.playing());
        assertTrue("a destroyed screen releases its client", host.released(screen));
    }

    @Test
    public void withNotificationsOnASensorPlaysTheChosenSound() throws Exception {
        // Notifications on and sound index 2, which this test expects to play sound3.
        host.write("alarmSettings.txt", new byte[] {1, 2});
        openWithSensors();
        host.reply("security/sensor", "DOOR 1 OPEN", () -> host.playing() != null);
        assertEquals(host.sound(R.raw.sound3), host.playing());
        assertTrue("the alarm's players are released", host.soundsReleased());
    }
}
