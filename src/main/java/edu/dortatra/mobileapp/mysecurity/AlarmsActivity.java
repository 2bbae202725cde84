/*
 * Lets the user preview three alarm sounds and pick one of them, keeping the choice as a single
 * byte in alarmSettings.txt in the app's private files directory. Tapping a list row passes the
 * row's position to playSound. playSound builds four MediaPlayers and runs a three-second timer
 * that keeps the chosen one playing, then frees all four. On creation, setCurrentCheck reads the
 * stored byte to set the radio group. Each later radio change calls alterFile, which writes the
 * new index back through a temp-file copy. Back returns to SettingActivity.
 */
package edu.dortatra.mobileapp.mysecurity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlarmsActivity extends AppCompatActivity {

    /**
     * Sets how many list rows are created. playSound and the radio handler only handle indices 0
     * to 2, so any higher row plays the default sound.
     */
    public final int NUMBER_OF_SOUNDS = 3;
    /**
     * Shared by every timer playSound starts. A second tap while a timer is still running changes
     * what the earlier timer's ticks start.
     */
    public int soundPlaying = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarms);

        ArrayAdapter<String> buttonOptions = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1){
            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);

                // Runs for each row that is drawn, recycled rows included, so every row gets the
                // 18 dip size.
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                return view;
            }
        };

        // Rows are labelled "Sound 0" to "Sound 2", and a row's position is the index playSound
        // switches on.
        for(int i = 0; i < NUMBER_OF_SOUNDS; i++){
            buttonOptions.add("Sound " + i);
        }

        ListView alarms = (ListView) findViewById(R.id.ListView01);
        alarms.setAdapter(buttonOptions);
        alarms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playSound(position);
            }
        });

        RadioGroup radio = (RadioGroup) findViewById(R.id.BoxGroup);
        // Runs before the listener is attached, so checking the stored button here does not fire
        // alterFile and rewrite the same value.
        setCurrentCheck(radio);
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id that is none of the three buttons ends up storing -1.
                RadioButton wasChecked = (RadioButton) findViewById(checkedId);
                if(wasChecked == group.findViewById(R.id.sound0Button)) {
                    alterFile(0);
                } else if(wasChecked == group.findViewById(R.id.sound1Button)){
                    alterFile(1);
                } else if(wasChecked == group.findViewById(R.id.sound2Button)){
                    alterFile(2);
                } else {
                    alterFile(-1);
                }
            }
        });
    }

    // This function will load the specified alarm sound for the next 3 seconds.
    // This is so the user can hear the sound prior to selecting it.
    public void playSound(final int alarm) {
        // Load sounds
        final MediaPlayer sound0 = MediaPlayer.create(AlarmsActivity.this, R.raw.sound1);
        final MediaPlayer sound1 = MediaPlayer.create(AlarmsActivity.this, R.raw.sound2);
        final MediaPlayer sound2 = MediaPlayer.create(AlarmsActivity.this, R.raw.sound3);
        final MediaPlayer defaultSound = MediaPlayer.create(AlarmsActivity.this, R.raw.defaultsound);

        // Set before the timer starts, because the timer's first onTick runs right away and reads
        // this field.
        soundPlaying = alarm;
        // Runs for 3000 ms, rechecking every 1000 ms. onFinish stops and releases all four players
        // after the 3 seconds.
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                switch(soundPlaying){
                    case 0:
                        sound1.stop();
                        sound2.stop();
                        sound0.start();
                        break;
                    case 1:
                        sound0.stop();
                        sound2.stop();
                        sound1.start();
                        break;
                    case 2:
                        sound1.stop();
                        sound0.stop();
                        sound2.start();
                        break;
                    // Covers every index other than 0 to 2. Unlike the other cases, it stops no
                    // other player.
                    default:
                        defaultSound.start();
                        break;
                }
            }
            @Override
            public void onFinish() {
                sound0.stop();
                sound1.stop();
                sound2.stop();
                defaultSound.stop();
                sound0.release();
                sound1.release();
                sound2.release();
                defaultSound.release();
            }
        }.start();
    }
    // This function will replace the sound value in the txtFile and write it to a temp.
    public void alterFile(int alarmSelected){
        File textFile = new File(getFilesDir(), "alarmSettings.txt");
        File tempFile = new File(getFilesDir(), "temp.txt");
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            System.err.println("ERROR WITH CREATING TEMP FILE");
        }

        try {
            FileInputStream input = new FileInputStream(textFile);
            FileOutputStream output = new FileOutputStream(tempFile);

            // The buffer holds the whole file, so every byte except index 1 is copied to the temp
            // file unchanged.
            byte[] buffer = new byte[(int) textFile.length()];
            input.read(buffer);
            // Stores the raw number, not a digit character. For example, picking Sound 2 writes
            // byte value 2. A value of -1 becomes a byte that setCurrentCheck's switch does not
            // match, so no button is checked next time.
            buffer[1] = (byte) alarmSelected;

            output.write(buffer);

            input.close();
            output.close();

            // Deleting before the rename lets temp.txt take the settings file's name.
            textFile.delete();
            tempFile.renameTo(textFile);
        } catch (IOException ioe) {
            System.err.println("ERROR WITH READING FROM AND OR WRITING TO THE FILES");
        }

        // After a successful rename temp.txt no longer exists and this delete does nothing; after a
        // failed copy it removes temp.txt and the settings file stays as it was.
        tempFile.delete();
    }

    public void setCurrentCheck(RadioGroup radioGroup){
        FileInputStream fis = null;
        File file = new File(getFilesDir(), "alarmSettings.txt");
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            fis.close();

            // Reads the same byte index that alterFile writes. A value outside 0 to 2 leaves the
            // group unchecked.
            switch (buffer[1]) {
                case 0:
                    radioGroup.check(R.id.sound0Button);
                    break;
                case 1:
                    radioGroup.check(R.id.sound1Button);
                    break;
                case 2:
                    radioGroup.check(R.id.sound2Button);
                    break;
            }

        } catch (IOException ioe) {
            System.err.println("SO STICK WITH US CAUSE" +
                    " PHINEAS AND FERB ARE GONNA DO IT ALL");
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // super.onBackPressed finishes this screen, and the intent then opens SettingActivity in
        // its place.
        Intent intent = new Intent(AlarmsActivity.this, SettingActivity.class);
        startActivity(intent);
    }
}
