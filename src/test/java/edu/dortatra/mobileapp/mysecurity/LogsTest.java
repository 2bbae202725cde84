/*
 * Checks that the Logs screen asks for the log on start, shows the controller's reply as its text,
 * and asks again from the refresh menu item.
 */
package edu.dortatra.mobileapp.mysecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    @Rule
    public Host host = new Host();

    private int requests() {
        // Counts only exact "Request log" publishes heard on security/log, so the controller's own
        // replies on that topic are not counted.
        return java.util.Collections.frequency(host.heard, "security/log Request log");
    }

    @Test
    public void showsTheLogAndRefreshAsksAgain() throws Exception {
        host.controller("security/log");
        host.configure();
        Logs logs = Robolectric.buildActivity(Logs.class).setup().get();
        TextView text = (TextView) logs.findViewById(R.id.logs);
        host.until("the log request", () -> requests() == 1);
        host.reply("security/log", "Armed at 10:00", () -> text.getText().toString().equals("Armed at 10:00"));

        shadowOf(logs).clickMenuItem(R.id.action_refresh);
        host.until("a second log request", () -> requests() == 2);
        // The request comes back to the screen too, and is not shown.
        host.idle(500, () -> false);
        assertEquals("Armed at 10:00", text.getText().toString());
    }
}
