/*
 * Checks how the Alarms screen stores the sound choice in the second byte of alarmSettings.txt,
 * keeping the first byte as it was read. It checks that each start restores the checked button
 * from the file, and that tapping a list row plays that sound and releases its players afterwards.
 */
package edu.dortatra.mobileapp.mysecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RadioGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmsActivityTest {
    @Rule
    public Host host = new Host();

    /**
     * Every call builds and starts a new screen, so the checked button it reports comes from what
     * that screen read from the file.
     */
    private RadioGroup open() {
        return (RadioGroup) Robolectric.buildActivity(AlarmsActivity.class).setup().get().findViewById(R.id.BoxGroup);
    }

    @Test
    public void choosingASoundSavesItAndARowPlaysIt() throws Exception {
        // With no settings file to read, a choice leaves no empty file in its place.
        RadioGroup group = open();
        group.findViewById(R.id.sound1Button).performClick();
        File file = new File(group.getContext().getFilesDir(), "alarmSettings.txt");
        assertFalse(file.exists() && file.length() == 0);

        host.write("alarmSettings.txt", new byte[] {1, 0});
        group = open();
        assertEquals(R.id.sound0Button, group.getCheckedRadioButtonId());

        group.findViewById(R.id.sound2Button).performClick();
        // The first byte written by the host, 1, survives; only the second byte becomes 2 for
        // sound2Button.
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(file.toPath()));
        assertEquals(R.id.sound2Button, open().getCheckedRadioButtonId());

        // Clearing the choice saves -1, which checks nothing on the next start.
        group.clearCheck();
        assertArrayEquals(new byte[] {1, -1}, Files.readAllBytes(file.toPath()));
        assertEquals(-1, open().getCheckedRadioButtonId());

        ListView rows = (ListView) group.getRootView().findViewById(R.id.ListView01);
        // Row position 1 is expected to preview sound2. The wait runs the main looper so that the
        // player can start.
        shadowOf(rows).performItemClick(1);
        host.until("the preview", () -> host.playing() != null);
        assertEquals(host.sound(R.raw.sound2), host.playing());
        assertTrue("the preview's players are released", host.soundsReleased());
    }
}
