/*
 * Shows the stored instance, app id and device model, and lets the user edit two period settings,
 * each made of a number and a unit chosen from periodTypes. onCreate reads the saved config
 * through DBAdapter and splits each stored "number-UNIT" string back into its text field and
 * spinner. getEvents joins the current inputs back into that form, saves them with updateTimespan
 * and opens event_list. The DBAdapter opened in onCreate is shared by getEvents and is closed in
 * onDestroy.
 */
package com.talberio.scanner.talberio;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class settings extends AppCompatActivity {
    JSONParser jsonParser = new JSONParser();
    DBAdapter myDb;
    Boolean settings, ForceScanner;
    String app_id, app_instance, app_daysBefore, app_daysAfter;
    /**
     * Index 0 is the blank choice that means "no period": getEvents saves an empty string when it
     * is selected, and onCreate selects it when nothing is stored.
     */
    String[] periodTypes = {"", "DAYS", "MONTHS", "YEARS"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        TextView myApp_instance = findViewById(R.id.Current_instance);
        TextView myApp_id = findViewById(R.id.Current_appId);
        TextView myApp_model = findViewById(R.id.currentDevice);
        EditText periodBeforeNumber = findViewById(R.id.periodBeforeNumber);
        EditText periodAfterNumber = findViewById(R.id.periodAfterNumber);
        Spinner periodBeforeType = findViewById(R.id.periodBeforeType);
        Spinner periodAfterType = findViewById(R.id.periodAfterType);

        periodAfterType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        periodBeforeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // The two spinners have separate adapters over the same array, so adapter positions match
        // array indexes; for example, "MONTHS" is at position 2.
        ArrayAdapter<String> beforeAdapter = new ArrayAdapter<String>(this,  R.layout.spinner_period_item, periodTypes);
        beforeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> afterAdapter = new ArrayAdapter<String>(this,  R.layout.spinner_period_item, periodTypes);
        afterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        periodBeforeType.setAdapter(beforeAdapter);
        periodAfterType.setAdapter(afterAdapter);

        myApp_model.setText("Device model : "+  Build.MODEL);

        // The connection opened here stays open for the life of the activity, because getEvents
        // writes through it later; onDestroy closes it.
        myDb =  new DBAdapter(this);
        myDb.open();
        JSONObject config = null;

        try {
            config = myDb.getConfig();
            // A true "empty" flag means no config has been saved yet; the app fields then stay
            // null and the display code below is skipped.
            if(config.getBoolean("empty")){
                this.settings = false;
            }else{
                this.settings = true;
                app_instance = config.getString("app_instance");
                app_id = config.getString("app_id");
                app_daysBefore = config.getString("app_daysBefore");
                app_daysAfter = config.getString("app_daysAfter");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(this.settings){
            myApp_instance.setText(app_instance);
            myApp_id.setText(app_id);

            int position;
            // A null or empty stored value clears the number and selects the blank unit at
            // position 0.
            if(app_daysBefore == null || app_daysBefore.compareTo("")==0){
                periodBeforeNumber.setText("");
                periodBeforeType.setSelection(0);
            }else{
                // The stored form is "number-UNIT": "5-DAYS" splits into ["5","DAYS"], which puts
                // "5" in the field and selects getPosition("DAYS") = 1.
                String[] splitBefore = app_daysBefore.split("-");
                periodBeforeNumber.setText(splitBefore[0].toString());
                position = beforeAdapter.getPosition(splitBefore[1]);
                periodBeforeType.setSelection(position);
            }

            if(app_daysAfter == null || app_daysAfter.compareTo("")==0){
                periodAfterNumber.setText("");
                periodAfterType.setSelection(0);
            }else{
                String[] splitAfter = app_daysAfter.split("-");
                periodAfterNumber.setText(splitAfter[0].toString());
                position = afterAdapter.getPosition(splitAfter[1]);
                periodAfterType.setSelection(position);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myDb.close();
    }

    /**
     * Being public and void with a single View parameter fits the signature a layout's
     * android:onClick handler needs; this activity is not finished, so Back returns to it.
     */
    public void getconfig(View v){
        Intent i = new Intent(this, configScanner_activity.class);
        startActivity(i);
    }

    public void getEvents(View v){
        // The views are looked up again because onCreate kept them only in local variables.
        EditText periodBeforeNumber = findViewById(R.id.periodBeforeNumber);
        EditText periodAfterNumber = findViewById(R.id.periodAfterNumber);
        Spinner periodBeforeType = findViewById(R.id.periodBeforeType);
        Spinner periodAfterType = findViewById(R.id.periodAfterType);
        boolean condition;
        String beforeString;
        // If either the number or the unit is blank, the period is saved as ""; the
        // non-short-circuit | evaluates both sides, and neither side has side effects. For
        // example, "3" with "MONTHS" gives "3-MONTHS", while "3" with the blank unit gives "".
        condition = periodBeforeNumber.getText().toString().compareTo("")==0 |
                periodBeforeType.getSelectedItem().toString().compareTo("")==0;
         if(condition){
            beforeString = "";
        }else{
            beforeString = periodBeforeNumber.getText() +"-"+ periodBeforeType.getSelectedItem();
        };

        String afterString;
        condition = periodAfterNumber.getText().toString().compareTo("")==0 |
                periodAfterType.getSelectedItem().toString().compareTo("")==0;
        if(condition){
            afterString = "";
        }else{
            afterString = periodAfterNumber.getText() +"-"+ periodAfterType.getSelectedItem();
        }

        // app_id is set only when onCreate found a non-empty config, so otherwise null is passed
        // here; the save happens before event_list is started.
        myDb.updateTimespan(app_id,beforeString,afterString);

        Intent i = new Intent(getApplicationContext(), event_list.class);
        startActivity(i);

    }
}
