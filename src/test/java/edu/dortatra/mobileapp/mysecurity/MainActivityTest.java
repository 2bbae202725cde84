/*
 * Checks the main screen against a controller that listens on the status and on/off topics. The
 * arm button stays disabled until a status reply arrives. "Reply: ON" and "Reply: OFF" set the
 * label, the status text and the Sensors and Logs buttons. A click flips the screen and publishes
 * ARM or DISARM, and a destroyed screen lets go of Paho's service.
 */
package edu.dortatra.mobileapp.mysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Host host = new Host();

    private ActivityController<MainActivity> screen;

    private MainActivity open() throws Exception {
        // The controller subscribes before the screen starts, so the screen's first status request
        // is heard.
        host.controller("security/status", "security/onoff");
        host.configure();
        // Kept so that assertShows and host.released can reach the same controller.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        host.until("the status request", () -> host.heard.contains("security/status Request status"));
        return screen.get();
    }

    private void assertShows(String button, String status, boolean armed) {
        MainActivity main = screen.get();
        assertEquals(button, ((Button) main.findViewById(R.id.armBtn)).getText().toString());
        assertEquals(status, ((TextView) main.findViewById(R.id.textStatus)).getText().toString());
        // Sensors and Logs are enabled exactly when the system shows as armed.
        assertEquals(armed, main.findViewById(R.id.sensorsBtn).isEnabled());
        assertEquals(armed, main.findViewById(R.id.logsBtn).isEnabled());
        assertNotNull(((ImageView) main.findViewById(R.id.armImg)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.imgStatus)).getDrawable());
    }

    @Test
    public void statusRepliesSetTheScreen() throws Exception {
        Button arm = (Button) open().findViewById(R.id.armBtn);
        assertFalse(arm.isEnabled());

        host.reply("security/status", "Reply: ON", arm::isEnabled);
        assertShows("Disarm", "Armed", true);

        // The button is already enabled here, so the wait is on its label instead.
        host.reply("security/status", "Reply: OFF", () -> arm.getText().toString().equals("Arm"));
        assertShows("Arm", "Unarmed", false);
        assertTrue(arm.isEnabled());
    }

    @Test
    public void armButtonPublishesAndSwitches() throws Exception {
        Button arm = (Button) open().findViewById(R.id.armBtn);
        host.reply("security/status", "Reply: OFF", arm::isEnabled);

        arm.performClick();
        // The screen switches on the click itself, before any reply; the publish is only awaited
        // afterwards.
        assertShows("Disarm", "Armed", true);
        host.until("ARM", () -> host.heard.contains("security/onoff ARM"));

        arm.performClick();
        assertShows("Arm", "Unarmed", false);
        host.until("DISARM", () -> host.heard.contains("security/onoff DISARM"));
        assertTrue("a destroyed screen releases its client", host.released(screen));
    }
}
