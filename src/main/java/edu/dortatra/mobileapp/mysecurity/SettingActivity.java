/*
 * Shows and edits the alarm settings kept in alarmSettings.txt as two bytes: byte 0 is the on/off
 * flag and byte 1 is the sound index, which Sensors reads. onCreate makes sure the file exists,
 * loads it into the switch and alarm row, and only then attaches the switch listener. Toggling the
 * switch rewrites byte 0 by copying through temp.txt, and grayOut dims or enables the alarm row.
 * Tapping the row opens AlarmsActivity.
 */
package edu.dortatra.mobileapp.mysecurity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        File notificationSettings = new File(getFilesDir(), "alarmSettings.txt");
        // An empty file is created so that the FileInputStream in setNotificationSettings can open
        // it; the size 0 case then writes defaults.
        if (!notificationSettings.exists()) {
            try {
                notificationSettings.createNewFile();
            } catch (IOException ioe){
                System.out.print(ioe.getStackTrace());
            }
        }

        final Switch notificationSwitch = (Switch) findViewById(R.id.NotificationSwitch);
        final TextView alarmName = (TextView) findViewById ( R.id.AlarmName);
        final LinearLayout alarmLink = (LinearLayout) findViewById( R.id.alarm_row);
        //check if we have notifications on or off
        setNotificationSettings(notificationSettings, notificationSwitch, alarmName, alarmLink);
        notificationSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                grayOut(isChecked);
                changeNotificationSettings(isChecked);

            }
        });
        alarmLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent editAlarms = new Intent(SettingActivity.this, AlarmsActivity.class);
                Bundle bundle = new Bundle();
                editAlarms.putExtras(bundle);
                startActivity(editAlarms);
            }
        });
    }

    private void setNotificationSettings(File notificationSettings, Switch notificationSwitch, TextView alarmName, LinearLayout alarmLink){
        //read from a file to determine the layout of the notification settings
        try{
            FileInputStream fis = new FileInputStream(notificationSettings);
            int size = (int)notificationSettings.length();
            if(size != 0){
                System.err.println("THE LENGTH IS: " + size);
                byte[] byteArray = new byte[size];
                fis.read(byteArray);
                fis.close();
                boolean checked;
                // Any nonzero byte counts as on.
                if(byteArray[0] == 0) {
                    checked = false;
                } else {
                    checked = true;
                }
                notificationSwitch.setChecked(checked);
                // Shows the stored index; for example, a byte 1 of 2 displays "Sound 2".
                alarmName.setText("Sound " + byteArray[1]);
                grayOut(checked);
            } else {
                fis.close();
                FileOutputStream fos = new FileOutputStream(notificationSettings);
                // Two zero bytes mean notifications off and sound index 0, which Sensors maps to
                // sound1.
                fos.write(0);
                fos.write(0);
                fos.close();
                alarmName.setText("Sound " + 0);
                grayOut(false);
                System.err.println("THE LENGTH IS: " + notificationSettings.length() + " THIS IS A NEW FILE");
            }
        } catch (IOException e){
            System.err.println(e.getStackTrace());
        }
    }

    /**
     * Every child of alarm_row is cast to TextView, so the layout must keep it to TextViews only.
     */
    private void grayOut(boolean checked) {
        LinearLayout alarmTile = (LinearLayout) findViewById(R.id.alarm_row);
        alarmTile.setEnabled(checked);
        if (checked) {
            for(int i  = 0 ;i < alarmTile.getChildCount(); i++) {
                TextView element = (TextView) alarmTile.getChildAt(i);
                element.setTextColor(getResources().getColor(R.color.black));
            }
        } else {
            for(int i  = 0 ;i < alarmTile.getChildCount(); i++) {
                TextView element = (TextView) alarmTile.getChildAt(i);
                element.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    /**
     * Copies the settings into temp.txt with byte 0 set, deletes the original and renames the copy
     * into its place.
     */
    private void changeNotificationSettings(boolean checked) {
        File notificationSettings = new File(getFilesDir(), "alarmSettings.txt");
        File tempFile = new File(getFilesDir(), "temp.txt");
        try {
            tempFile.createNewFile();
        } catch (IOException ioe){
            System.err.println("ERROR WITH CREATING TEMP FILE");
        }
        try {
            FileInputStream fis = new FileInputStream(notificationSettings);
            FileOutputStream fos = new FileOutputStream(tempFile);
            // Sized to the current file length, so every byte after byte 0 is copied unchanged.
            byte[] byteArray = new byte[(int)notificationSettings.length()];
            fis.read(byteArray);
            if(checked)
            {
                byteArray[0] = 1;
                System.err.println("KEEPING NOTIFICATIONS ON FOR NEXT TIME");
            } else {
                byteArray[0] = 0;
            }
            fos.write(byteArray);
            fis.close();
            fos.close();
            notificationSettings.delete();
            tempFile.renameTo(notificationSettings);
        } catch (IOException ioe) {
            System.err.println("ERROR WITH READING FROM AND OR WRITING TO THE FILES");
        }

        // Removes temp.txt if the rename left it behind or the copy failed.
        new File(getFilesDir(), "temp.txt").delete();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // After finishing this screen, a new Sensors screen is started.
        Intent intent = new Intent(this, Sensors.class);
        startActivity(intent);
    }
}
