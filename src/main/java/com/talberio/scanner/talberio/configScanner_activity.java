/*
 * Sets up the app by scanning a code that holds a JSON object with app_id, app_secret,
 * app_instance and app_type. On the five scanner models the text comes through a broadcast
 * receiver registered in onResume; on other devices a button starts the ZXing scan intent, and the
 * text comes back in onActivityResult. Both paths fill the fields and start checkConfigValidity,
 * which sends app_id signed with the secret to the server. A "valid" reply stores the config
 * through DBAdapter and opens event_list; any other outcome shows the error view.
 */
package com.talberio.scanner.talberio;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class configScanner_activity extends AppCompatActivity {
    private TextView configScanResult;
    /**
     * Raw text of the last ZXing result; the broadcast path keeps its text in a local variable
     * instead.
     */
    private String configScanText = "";

    /**
     * Matches the result in onActivityResult to the scan started by the button.
     */
    private static final int myrequestCode = 100;

    /**
     * Set from the scanned JSON and read by checkConfigValidity when its background work runs and
     * again when it saves. The v1 path also overwrites app_instance.
     */
    private String app_id="";
    private String app_secret="";
    private String app_instance="";
    private String app_type="";
    DBAdapter myDb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configscanner);


        // ---open the database---
        myDb = new DBAdapter(this);
        // Opened before any scan, so that onPostExecute can write the config.
        myDb.open();

        // Scanner models send results by broadcast, so only other devices get a click listener on
        // the scan button.
        if (Build.MODEL.equals("PL-40L") || Build.MODEL.equals("PDA") || Build.MODEL.equals("U1") || Build.MODEL.equals("CFON600") || Build.MODEL.equals("EA502")) {
            // We don't need to do anything here as we use a broadcst receiver
        } else { //use zxing
            ImageButton button_scan = findViewById(R.id.scan_config_btn);
            button_scan.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    configScanResult = findViewById(R.id.configScanResult);
                    // Hides the error from an earlier attempt before the new scan starts.
                    configScanResult.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.putExtra("scan-mode", "config");
                    // startActivityForResult(Intent object, int requestCode)
                    try {
                        // If no app handles the ZXing action, ActivityNotFoundException is only
                        // logged and the screen stays as it was.
                        startActivityForResult(intent, myrequestCode);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the same model-specific actions as the ticket screen; a model matches at most
        // one branch.
        if (Build.MODEL.equals("PL-40L")) {
            IntentFilter filter = new IntentFilter("scan.rcv.message");
            registerReceiver(scanReceiver, filter);
        }
        if (Build.MODEL.equals("U1") || Build.MODEL.equals("CFON600")) {
            IntentFilter fs = new IntentFilter("com.android.server.scannerservice.broadcast");
            registerReceiver(scanReceiver, fs);
        }
        if (Build.MODEL.equals("PDA")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.action.SCAN_RESULT");
            filter.addAction("com.action.SCAN_STATE");
            registerReceiver(scanReceiver, filter);
        }
        if (Build.MODEL.equals("EA502")) {
            IntentFilter filter = new IntentFilter("android.intent.ACTION_DECODE_DATA");
            registerReceiver(scanReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the model list in onResume so that each registration is removed exactly once.
        if (Build.MODEL.equals("PDA")|| Build.MODEL.equals("PL-40L") || Build.MODEL.equals("U1") || Build.MODEL.equals("CFON600") || Build.MODEL.equals("EA502")) {
            unregisterReceiver(scanReceiver);
        }
    }


    /**********   ZXING *****************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // check if the request code is same as what is passed
        if (myrequestCode == requestCode && resultCode==RESULT_OK)
        {

            configScanText=intent.getStringExtra("SCAN_RESULT");
            try{
                // Invalid JSON or a missing key throws and shows the error view. Keys read before
                // the failure keep their new values in the fields.
                JSONObject json_config=new JSONObject(configScanText);
                app_id=json_config.getString("app_id");
                app_secret=json_config.getString("app_secret");
                app_instance=json_config.getString("app_instance");
                app_type=json_config.getString("app_type");
                new checkConfigValidity().execute();
            }catch(Throwable t)
            {
                configScanResult=findViewById(R.id.configScanResult);
                configScanResult.setVisibility(View.VISIBLE);
            }
        }
    }

    /*************** PDA ***********************************/
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result="";
            if (Build.MODEL.equals("U1") || Build.MODEL.equals("CFON600")) {
                result = intent.getExtras().getString("scannerdata");
            }
            if (Build.MODEL.equals("EA502")) {
                result = intent.getExtras().getString("barcode_string");
            }
            if (Build.MODEL.equals("PDA")) {
                byte[] byteArray = intent.getByteArrayExtra("scanContext");
                result = new String(byteArray, 0, byteArray.length);
            }

            if (Build.MODEL.equals("PL-40L")) {
                byte[] barocode = intent.getByteArrayExtra("barocode");
                int barocodelen = intent.getIntExtra("length", 0);
                result = new String(barocode, 0, barocodelen);
            }
            try{
                    Log.d("Config string",result);
                    JSONObject json_config=new JSONObject(result);
                    app_id=json_config.getString("app_id");
                    app_secret=json_config.getString("app_secret");
                    app_instance=json_config.getString("app_instance");
                    app_type=json_config.getString("app_type");
                    new checkConfigValidity().execute();
            } catch (Throwable t)
            {
                configScanResult=findViewById(R.id.configScanResult);
                configScanResult.setVisibility(View.VISIBLE);
            }
        }
    };

    /***************** READ STREAM ******************/

    private String readStream(InputStream is) {
        // Joins the lines with no separators, which keeps JSON intact. An IOException part-way
        // returns the text read so far.
        StringBuffer b = new StringBuffer();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(is));
            for (String s = r.readLine(); s != null; s = r.readLine())
                b.append(s);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b.toString();
    }

    /**************** CHECK CONFIG VALIDITY *********/
    private class checkConfigValidity extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                // Sent as app_hash on both paths; the secret itself is not sent.
                String app_hash = talberio_library.hashMac(app_id, app_secret);

                Log.d("App type is",app_type);
                // Only "v0" uses the GET api.php request through JSONParser; any other app_type
                // goes to the JSON POST to /v1/validateapp.
                if (app_type.equals("v0")) {
                    HashMap<String, String> urlParams = new HashMap<String, String>();
                    urlParams.put("method", "validate_app");
                    urlParams.put("app_id", app_id);
                    urlParams.put("app_hash", app_hash);
                    JSONObject json = jsonParser.makeHttpRequest(
                            "https://" + app_instance + "/api.php", "GET", urlParams);
                    // A null reply falls through to the "invalid" result below.
                    if (json != null) {
                        return json;
                    }
                } else {
                    // Replaces the scanned host with a fixed one; this replaced value is also what
                    // onPostExecute stores when the reply is valid.
                    app_instance = "app-instance.example";
                    URL url = new URL("https://" + app_instance + "/v1/validateapp");
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setDoOutput(true);
                    c.setRequestMethod("POST");
                    c.setRequestProperty("Accept-Charset", "UTF-8");
                    c.setRequestProperty("Accept", "application/json");
                    c.setRequestProperty("Content-Type", "application/json");
                    // The request is sent, then the JSON body is written to the output stream, and
                    // getResponseCode waits for the reply.
                    c.connect();
                    JSONObject json_params = new JSONObject();
                    json_params.put("app_id", app_id);
                    json_params.put("app_hash", app_hash);
                    OutputStreamWriter writer = new OutputStreamWriter(c.getOutputStream());
                    writer.write(json_params.toString());
                    writer.close();
                    int responseCode = c.getResponseCode();
                    String responseMsg = c.getResponseMessage();
                    // Only a 200 reply is parsed; any other code is logged and ends with the
                    // "invalid" result.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String response = readStream(c.getInputStream());
                        return new JSONObject(response);
                    } else {
                        Log.d("CatalogClient", "Response code:" + responseCode);
                        Log.d("CatalogClient", "Response message:" + responseMsg);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            //on any failure, report the config as invalid
            try {
                JSONObject json_error = new JSONObject();
                json_error.put("status", "invalid");
                return json_error;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Accepts only a status equal to "valid"; a missing status leaves res empty and shows the
         * error view.
         */
        protected void onPostExecute(JSONObject jsonObject) {
            String res = "";
            try {
                res = jsonObject.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (res.compareTo("valid") == 0) {
                //saving config in DB
                myDb.updateConfig(app_id, app_secret, app_instance);
                Intent intent = new Intent(getApplicationContext(), event_list.class);
                startActivity(intent);
                // Finishing this screen removes it from the back stack, so pressing back in
                // event_list does not return here.
                finish();

            } else {
                configScanResult = findViewById(R.id.configScanResult);
                configScanResult.setVisibility(View.VISIBLE);

            }
        }
    }
}
