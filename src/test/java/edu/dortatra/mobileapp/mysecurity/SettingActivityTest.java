/*
 * Checks the Settings screen without the Host rule. A first start writes notifications off and
 * sound 0 to alarmSettings.txt, greys the alarm name and disables its row. The switch saves its
 * state and colours the name. A new screen restores the switch, and its row opens the Alarms
 * screen.
 */
package edu.dortatra.mobileapp.mysecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchSavesGreysAndTheRowOpensAlarms() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File file = new File(settings.getFilesDir(), "alarmSettings.txt");
        TextView name = (TextView) settings.findViewById(R.id.AlarmName);
        // A first start saves notifications off and sound 0.
        assertArrayEquals(new byte[] {0, 0}, Files.readAllBytes(file.toPath()));
        assertEquals("Sound 0", name.getText().toString());
        // Grey #888888 marks the alarm row as off while notifications are off.
        assertEquals(Color.parseColor("#888888"), name.getCurrentTextColor());
        assertFalse(settings.findViewById(R.id.alarm_row).isEnabled());

        ((Switch) settings.findViewById(R.id.NotificationSwitch)).setChecked(true);
        // Only the first byte changes; the sound index stays 0.
        assertArrayEquals(new byte[] {1, 0}, Files.readAllBytes(file.toPath()));
        assertEquals(Color.BLACK, name.getCurrentTextColor());

        // A second screen has only the file to go by, so this proves the switch state was saved.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.NotificationSwitch)).isChecked());
        assertTrue(again.findViewById(R.id.alarm_row).isEnabled());
        again.findViewById(R.id.alarm_row).performClick();
        assertEquals(AlarmsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
