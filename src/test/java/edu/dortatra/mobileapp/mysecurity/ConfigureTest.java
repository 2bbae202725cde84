/*
 * Drives the Configure screen. The main menu's configure item must start it. A filled IP and port
 * must be saved to config.txt as a tcp URI, with a toast. An empty IP must get an error, and no
 * file is written.
 */
package edu.dortatra.mobileapp.mysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {
    @Rule
    public Host host = new Host();

    /**
     * JUnit makes a new instance for each test, so every test gets its own Configure screen and
     * its own config.txt path.
     */
    private final Configure configure = Robolectric.buildActivity(Configure.class).setup().get();
    private final EditText ip = (EditText) configure.findViewById(R.id.enterIp);
    private final EditText port = (EditText) configure.findViewById(R.id.enterPort);
    private final File config = new File(configure.getFilesDir(), "config.txt");

    @Test
    public void mainMenuOpensConfigureWhichWritesTheBrokerUri() throws Exception {
        host.configure();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_configure);
        // Robolectric only records the started intent. The test then types into its own Configure
        // screen through the fields above.
        assertEquals(Configure.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ip.setText("127.0.0.1");
        port.setText("1884");
        configure.findViewById(R.id.configBtn).performClick();
        assertEquals("tcp://127.0.0.1:1884", new String(Files.readAllBytes(config.toPath())));
        assertEquals("Configuration successful.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyFieldIsFlaggedAndNothingIsWritten() {
        port.setText("1883");
        configure.findViewById(R.id.configBtn).performClick();
        assertNotNull(ip.getError());
        assertNull(port.getError());
        assertFalse(config.exists());
    }
}
