/*
 * Types the broker address into the Configure screen and starts the manifest's launcher activity.
 * Then, for app.seconds of wall time, it pumps the main looper every 100 ms. Each time the line
 * changes, it prints the main screen's status, arm button and Sensors button state. With app.press
 * set, it also presses the arm button once, the first time it is enabled.
 */
package edu.dortatra.mobileapp.mysecurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on its host, Robolectric, and prints what its main screen shows: an example of
 * the host's part, not an assertion test. Run as the README says:
 * mvn test -Dtest=Launcher -Dapp.ip=127.0.0.1 -Dapp.port=1883 [-Dapp.press=true] [-Dapp.seconds=20]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Rule
    public Host host = new Host();

    @Test
    public void start() throws Exception {
        // The broker's address goes in through the Configure screen, as a user would type it.
        Configure configure = Robolectric.buildActivity(Configure.class).setup().get();
        ((EditText) configure.findViewById(R.id.enterIp)).setText(System.getProperty("app.ip", "127.0.0.1"));
        ((EditText) configure.findViewById(R.id.enterPort)).setText(System.getProperty("app.port", "1883"));
        configure.findViewById(R.id.configBtn).performClick();

        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest through the package manager, so its class
        // is looked up by name rather than named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Button arm = (Button) main.findViewById(R.id.armBtn);
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        boolean press = Boolean.getBoolean("app.press");
        String shown = "";
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.seconds", 20);
        while (System.currentTimeMillis() < end) {
            // Broker replies reach the screen only through the main looper, so nothing on screen
            // changes unless it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            String now = "Main screen: " + ((TextView) main.findViewById(R.id.textStatus)).getText()
                    + "; button " + arm.getText() + (arm.isEnabled() ? "" : " (disabled)")
                    + "; Sensors and Logs " + (main.findViewById(R.id.sensorsBtn).isEnabled() ? "open" : "closed");
            if (!now.equals(shown)) {
                System.out.println(shown = now);
            }
            if (press && arm.isEnabled()) {
                press = false;
                System.out.println("Pressing " + arm.getText());
                arm.performClick();
            }
            Thread.sleep(100);
        }
    }
}
