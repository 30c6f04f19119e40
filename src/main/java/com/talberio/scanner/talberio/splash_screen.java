/*
 * Acts as the launch screen and decides which screen follows. It asks for the camera permission if
 * it is missing, reads the saved config, and sends the user straight to configScanner_activity
 * when none exists. Otherwise checkConfigValidity sends a validate_app request to the stored
 * instance in the background. After a two-second delay it opens event_list for "valid",
 * configScanner_activity for "invalid", and shows a reload button for any other result, which
 * reruns the check.
 */
package com.talberio.scanner.talberio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class splash_screen extends AppCompatActivity {

    JSONParser jsonParser = new JSONParser();
    Button  reload;
    DBAdapter myDb;
    Boolean settings;
    String app_secret, app_id, app_instance;

    /**
     * Request code passed to requestPermissions; it identifies this request when the permission
     * result comes back.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        // The request is made only when the permission is missing and no rationale is called for;
        // the rationale branch does nothing.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }
        myDb = new DBAdapter(this);
        myDb.open();

        reload = findViewById(R.id.reload);
        // The button hides itself before restarting the check and only becomes visible again when
        // a later result is neither "valid" nor "invalid".
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload.setVisibility(View.INVISIBLE);
                new checkConfigValidity().execute();
            }
        });

        JSONObject config = null;

        try {
            config = myDb.getConfig();
            if(config.getBoolean("empty")){
                this.settings = false;
            }else{
                this.settings = true;
                app_secret = config.getString("app_secret");
                app_id = config.getString("app_id");
                app_instance = config.getString("app_instance");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no saved config there is nothing to validate; finish() removes the splash screen so
        // Back does not return to it.
        if(this.settings){
            new checkConfigValidity().execute();
        }else{
            Intent i = new Intent(getApplicationContext(), configScanner_activity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myDb.close();
    }

    private class checkConfigValidity extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            reload.setVisibility(View.INVISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;

            try {
                // Building Parameters
                HashMap<String, String> params = new HashMap<>();
                // The request carries this hash built from app_id and app_secret, never app_secret
                // itself.
                String myHash = talberio_library.hashMac(app_id, app_secret);

                params.put("method", "validate_app");
                params.put("app_id", app_id);
                params.put("app_hash",myHash);

                // getting JSON string from URL
                json = jsonParser.makeHttpRequest("https://"+ app_instance+ "/api.php", "GET", params);

                // A null reply becomes a status of "Connection error", which leads to the reload
                // button in onPostExecute.
                if(json == null) {
                    json = new JSONObject();
                    json.put("status", "Connection error");
                }

            }catch (Exception e) {
                e.printStackTrace();
                // On any exception an empty object is returned; its getString("status") then
                // throws in onPostExecute, the status becomes "", and the reload branch is taken.
                return new JSONObject();
            }

            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {

            String status;

            try {
                status = json.getString("status");

            } catch (JSONException e) {
                e.printStackTrace();
                status="";
            }
            final String finalStatus = status;

            // Showing SplashScreen for 2 seconds
            int SPLASH_DISPLAY_LENGTH = 2000;
            // The no-argument Handler binds to the current thread's Looper; onPostExecute runs on
            // the UI thread, so the Runnable also runs there, 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Only an exact "valid" or "invalid" status moves to another screen and
                    // finishes this one; any other text, including "Connection error" and "",
                    // shows the reload button.
                    if (finalStatus.compareTo("valid") == 0) {
                        Intent myIntent = new Intent(getApplicationContext(), event_list.class);
                        startActivity(myIntent);
                        finish();
                    } else if (finalStatus.compareTo("invalid") == 0){
                        Intent myIntent = new Intent(getApplicationContext(), configScanner_activity.class);
                        startActivity(myIntent);
                        finish();
                    }else{
                        reload.setVisibility(View.VISIBLE);
                    }
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }
}
