package edu.dortatra.mobileapp.mysecurity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Configure extends AppCompatActivity {
    private static String TAG = "configure";

//-------onCreate - Bundle savedInstanceState with no return.------------------------------------------------------------//
// Getting the ID's of individual Items on Screen
    protected void onCreate(Bundle savedInstanceState){
        // Call super onCreate method (Required)
        super.onCreate(savedInstanceState);

        // Getting the XML file
        setContentView(R.layout.configure);

        // Getting the "Button" ID - Configure
        final Button configButton = (Button)findViewById(R.id.configBtn);

        // Getting the "Button" ID - Cancel
        Button cancelButton= (Button)findViewById(R.id.cancelBtn);

        // Getting the "Spinner" ID
        final Spinner spinnerObject = (Spinner)findViewById(R.id.spinP);

        // The offset is in pixels, not dp.
        spinnerObject.setDropDownVerticalOffset(65);

        // Getting the "EditText" ID - IP
        final EditText ip = (EditText)findViewById(R.id.enterIp);

        // Getting the "EditText" ID - Port
        final EditText port = (EditText)findViewById(R.id.enterPort);

//-------setOnClickListener - View v with no return.----------------------------------------------------------------//
// Function on push of the Configure Button
        configButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){

                //Get the input text fields, protocol selection
                String protocol = spinnerObject.getSelectedItem().toString().toLowerCase();
                String ipText = ip.getText().toString();
                String portText = port.getText().toString();

//-------If Statement - When the field(s) are empty.-----------------------------------------------------------//
// Flags the empty fields, or writes the config file and shows a Toast when both are filled
                // When the fields are either empty or incomplete by text
                if (ipText.equalsIgnoreCase("") || portText.equalsIgnoreCase("")){
                    // IP field is empty
                    if (ipText.equalsIgnoreCase("")){
                        ip.setError("Please enter a server IP.");
                    }
                    // Port field is empty
                    if (portText.equalsIgnoreCase("")){
                        port.setError("Please enter a port number.");
                    }
                } else {
                    //write to the config file
                    File file = new File(getApplicationContext().getFilesDir(), "config.txt");
                    try {
                        String data = protocol + "://" + ipText + ":" + portText;
                        file.createNewFile();
                        // Overwrites the file content with the data
                        FileOutputStream fos = new FileOutputStream(file, false);
                        fos.write(data.getBytes());
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    //Let the user know configuration went successfully
                    Toast.makeText(getApplicationContext(),
                            "Configuration successful.", Toast.LENGTH_SHORT).show();
                }
            }
        });

//-------setOnClickListener - View v with no return.-------------------------------------------------------------//
// Function on Cancel Button pressed to return to the main screen

        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                // Change panes on call of action
                Intent intent = new Intent(Configure.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        Intent intent = new Intent(Configure.this, MainActivity.class);
        startActivity(intent);
    }
}
