/*
 * Checks a scanned ticket for one door and shows the result. Each device model sends scanner text
 * through its own broadcast, which scanReceiver takes between onResume and onPause.
 * decodeTalberioTicket sends a code under 23 characters to the server unchanged as type "T". A
 * longer code must start with the zero-padded door id; the rest is AES-decrypted with door_key and
 * cut into fixed-width fields as type "R". validateTicket then signs the request with app_secret,
 * asks the instance's api.php, and turns the result panel green or red with the server's status
 * text.
 */
package com.talberio.scanner.talberio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class caribe_capture extends AppCompatActivity {
    /**
     * Values from the launching intent, used only to build and sign the validation request: the
     * host, the app id and the secret for the hash.
     */
    private String app_id,app_secret,app_instance;

    /**
     * Fields of the last ticket: ticket is set by both decode paths, the other four only by a
     * decrypted "R" ticket. Each validateTicket copies them when it is constructed.
     */
    private String siege,rang,article,categorie,ticket;

    private View resultView;
    private TextView statusView,tv_eventDate,tv_eventName,tv_doorName;

    /**
     * door_id is zero-padded to six characters and compared with the code prefix; door_key
     * supplies the AES key bytes and is also part of the hashed string.
     */
    private String scanMode,door_id,door_key,door_name,event_name,event_date;

    private LinearLayout bg_result;

    /**
     * "R" when the code was decrypted on the device, "T" when the raw code goes to the server. It
     * is sent as the type parameter and decides which detail lines are shown.
     */
    private String ticket_type;
    private String code_format;



    /**
     * Binds the views and reads the intent extras; onResume repeats both steps, so these values
     * are replaced before any scan can arrive.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display lit while the activity is in front, so the screen does not sleep
        // between scans.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.caribe_capture);
        resultView=findViewById(R.id.resultView);
        statusView=findViewById(R.id.status_view);
        tv_eventDate=findViewById(R.id.tv_event_date);
        tv_eventName=findViewById(R.id.tv_event_name);
        tv_doorName=findViewById(R.id.tv_door_name);
        bg_result=findViewById(R.id.bg_result);
        // getStringExtra returns null for a missing extra; a null door_id or door_key makes
        // decoding throw, and the receiver then reports "Wrong code".
        scanMode=getIntent().getStringExtra("scan-mode");
        app_id=getIntent().getStringExtra("app_id");
        app_secret=getIntent().getStringExtra("app_secret");
        app_instance=getIntent().getStringExtra("app_instance");
        door_id=getIntent().getStringExtra("door_id");
        door_key=getIntent().getStringExtra("door_key");
        door_name=getIntent().getStringExtra("door_name");
        event_name=getIntent().getStringExtra("event_name");
        event_date=getIntent().getStringExtra("event_date");
        Log.d("Test","On create, Event name is : "+event_name);
        tv_doorName.setText(door_name);
        tv_eventDate.setText(event_date);
        tv_eventName.setText(event_name);
    }

    @Override
    protected  void onResume(){
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Inflating the layout again replaces the whole view tree, so the colour and text of the
        // last result are reset on every resume. The view fields must be looked up again after it.
        setContentView(R.layout.caribe_capture);
        statusView=findViewById(R.id.status_view);
        tv_eventDate=findViewById(R.id.tv_event_date);
        tv_eventName=findViewById(R.id.tv_event_name);
        tv_doorName=findViewById(R.id.tv_door_name);

        resultView=findViewById(R.id.resultView);
        bg_result=findViewById(R.id.bg_result);
        statusView=findViewById(R.id.status_view);

        scanMode=getIntent().getStringExtra("scan-mode");
        app_id=getIntent().getStringExtra("app_id");
        app_secret=getIntent().getStringExtra("app_secret");
        app_instance=getIntent().getStringExtra("app_instance");
        door_id=getIntent().getStringExtra("door_id");
        door_key=getIntent().getStringExtra("door_key");
        door_name=getIntent().getStringExtra("door_name");
        event_name=getIntent().getStringExtra("event_name");
        event_date=getIntent().getStringExtra("event_date");
        Log.d("Test","on resume, Event name is : "+event_name);
        tv_doorName.setText(door_name);
        tv_eventDate.setText(event_date);
        tv_eventName.setText(event_name);
        // Build.MODEL picks the broadcast action: PL-40L, U1 and CFON600, EA502 and PDA each have
        // their own. A model matches at most one branch, so the receiver is registered at most
        // once per resume, and other devices register nothing.
        if (Build.MODEL.equals("PL-40L")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("scan.rcv.message");
            registerReceiver(scanReceiver, filter);
        }
        if (Build.MODEL.equals("U1") || Build.MODEL.equals("CFON600")) {
            IntentFilter fs = new IntentFilter("com.android.server.scannerservice.broadcast");
            registerReceiver(scanReceiver, fs);
        }

        if (Build.MODEL.equals("EA502")) {
            IntentFilter filter = new IntentFilter("android.intent.ACTION_DECODE_DATA");
            registerReceiver(scanReceiver, filter);
        }


        if (Build.MODEL.equals("PDA")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.action.SCAN_RESULT");
            filter.addAction("com.action.SCAN_STATE");
            registerReceiver(scanReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.MODEL.equals("PDA")|| Build.MODEL.equals("PL-40L") || Build.MODEL.equals("U1") || Build.MODEL.equals("CFON600") || Build.MODEL.equals("EA502")) {
            unregisterReceiver(scanReceiver);
        }
    }

    /**
     * Gets the scanned text from the extra that the device model uses and passes it to
     * decodeTalberioTicket. Any Throwable from reading the extras or from decoding becomes a red
     * "Wrong code".
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On an unknown model the text stays empty; an empty string is shorter than 23
            // characters, so it goes the raw "T" path.
            String result="";
            if (Build.MODEL.equals("U1") || Build.MODEL.equals("CFON600")) {
                result = intent.getExtras().getString("scannerdata");
            }
            if (Build.MODEL.equals("PDA")) {
                byte[] byteArray = intent.getByteArrayExtra("scanContext");
                result = new String(byteArray, 0, byteArray.length);
            }
            if (Build.MODEL.equals("EA502")) {
                result = intent.getExtras().getString("barcode_string");
            }

            if (Build.MODEL.equals("PL-40L")) {
                byte[] barocode = intent.getByteArrayExtra("barocode");
                int barocodelen = intent.getIntExtra("length", 0);
                // PL-40L sends a byte buffer and a separate length, so only the first barocodelen
                // bytes are turned into text. A missing length gives 0 and an empty string.
                result = new String(barocode, 0, barocodelen);
            }
            try{

                decodeTalberioTicket(result);
            } catch (Throwable t) {
                resultView.setBackgroundColor(0xB0CC0000);
                ((TextView) findViewById(R.id.status_text_view)).setText("Wrong code");
            }
        }
    };
    /**
     * Sends short codes to the server unchanged, and decrypts long ones on the device after
     * checking the door prefix. Decryption failures turn the panel red here; other runtime
     * exceptions go up to the receiver's catch.
     */
    private void decodeTalberioTicket(String codeResult){
        final TextView statusText=findViewById(R.id.status_text_view);
        statusText.setText("PROCESSING...");
        ticket_type="R";
        // 23 is the smallest length that can hold the 6-character door prefix, the 16 characters
        // at 6 to 21, and at least one Base64 character.
        if(codeResult.length() < 23){
            //NOT TALBERIO, TO CHECK ON TALBERIO SERVER
            decodeOtherTicket(codeResult);
        }else{
            String doorCode;
            // Left-pads door_id to six characters: "42" becomes "0000" + "42" = "000042". A
            // door_id longer than six characters makes substring throw
            // StringIndexOutOfBoundsException, which the receiver reports as a wrong code.
            doorCode="000000".substring(door_id.length())+door_id;
            String checkCode = codeResult.substring(0,6);
            if(checkCode.compareTo(doorCode) == 0 ) {
                try {
                    // Extract initial vector
                    String ivStr = codeResult.substring(6, 22);
                    Log.d("DEcrypt", "IV = " + ivStr);
                    // The part from index 22 on is Base64 ciphertext. With NoPadding its decoded
                    // length must be a multiple of 16 bytes, or doFinal throws
                    // IllegalBlockSizeException.
                    String encrypted = codeResult.substring(22);
                    Log.d("DEcrypt", "Encoded = " + encrypted + " with length of : " + encrypted.length());

                    //Decode AES/ECB/NoPadding (the initial vector is not used)
                    byte[] keyBytes = door_key.getBytes("ISO-8859-1");
                    byte[] iv = ivStr.getBytes();
                    byte[] ciphertext = Base64.decode(encrypted.getBytes("ISO-8859-1"), Base64.DEFAULT);

                    Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                    // The ISO-8859-1 bytes of door_key are used as the key, so door_key must be
                    // 16, 24 or 32 characters long, or init throws InvalidKeyException.
                    SecretKeySpec keys = new SecretKeySpec(keyBytes, "AES");
                    cipher.init(Cipher.DECRYPT_MODE, keys);
                    byte[] original = cipher.doFinal(ciphertext);
                    String decoded = new String(original);
                    Log.d("DEcrypt", "Decoded = " + decoded);

                    // The plaintext is cut at fixed offsets up to index 57, so plaintext shorter
                    // than 57 characters throws StringIndexOutOfBoundsException, which is caught
                    // in the receiver. Trimming removes the space padding inside each fixed-width
                    // field.
                    ticket = decoded.substring(0, 8);
                    String type = decoded.substring(33, 35).trim();
                    String traveling = decoded.substring(35, 37).trim();
                    String row = decoded.substring(8, 11).trim();
                    rang = decoded.substring(11, 14).trim();
                    siege = decoded.substring(14, 18).trim();
                    article = decoded.substring(42, 47).trim();
                    categorie = decoded.substring(55, 57).trim();
                    // Reorders the six characters at 18 to 23 in pairs, last pair first: the pairs
                    // at 22, 20 and 18 become day/month/20-year.
                    String date_time = decoded.substring(22, 24) + "/" + decoded.substring(20, 22) + "/20" + decoded.substring(18, 20);
                    Log.d("Test", "Raw Ticket is : " + decoded);
                    // The fields must be set before this line, because the new task copies them in
                    // its field initialisers.
                    new validateTicket().execute();

                } catch (UnsupportedEncodingException e) {
                    // Every cryptographic failure gives the same red "Wrong code", and no server
                    // request is made.
                    resultView.setBackgroundColor(0xB0CC0000);
                    statusText.setText("Wrong code");
                } catch (NoSuchAlgorithmException e) {
                    resultView.setBackgroundColor(0xB0CC0000);
                    statusText.setText("Wrong code");
                } catch (NoSuchPaddingException e) {
                    resultView.setBackgroundColor(0xB0CC0000);
                    statusText.setText("Wrong code");
                } catch (InvalidKeyException e) {
                    resultView.setBackgroundColor(0xB0CC0000);
                    statusText.setText("Wrong code");
                } catch (IllegalBlockSizeException e) {
                    resultView.setBackgroundColor(0xB0CC0000);
                    statusText.setText("Wrong code");
                } catch (BadPaddingException e) {
                    resultView.setBackgroundColor(0xB0CC0000);
                    statusText.setText("Wrong code");
                }

            }else{
                // A code whose prefix belongs to another door is rejected on the device, without a
                // server call.
                resultView.setBackgroundColor(0xB0CC0000);
                statusText.setText("Wrong door");
            }

        }
    }

    private void decodeOtherTicket(String code){
        // Only ticket and ticket_type change here, so rang, siege, article and categorie still
        // hold the last decrypted ticket's values; onPostExecute does not show them for "T".
        ticket_type="T";
        ticket=code;
        new validateTicket().execute();

    }

    /**
     * Sends the validation request in doInBackground, off the UI thread, and applies the reply to
     * the views in onPostExecute, on the UI thread.
     */
    private class validateTicket extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();
        // This scan's values, kept from the next scan, which sets the activity's own.
        private final String ticket = caribe_capture.this.ticket, ticket_type = caribe_capture.this.ticket_type,
                rang = caribe_capture.this.rang, siege = caribe_capture.this.siege,
                article = caribe_capture.this.article, categorie = caribe_capture.this.categorie;

        @Override
        protected void onPreExecute() {super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {


            try {
                //hash over app_id+ticket+door_id+type+door_key
                String hash = talberio_library.hashMac(app_id + ticket + door_id + ticket_type + door_key, app_secret);
                // Only the hash and the fields it covers are sent; app_secret itself never leaves
                // the device.
                HashMap<String, String> urlParams = new HashMap<String,String>();
                urlParams.put("method","validate_ticket_for_app");
                urlParams.put("app_id",app_id);
                urlParams.put("hash",hash);
                urlParams.put("door_id",door_id);
                urlParams.put("type",ticket_type);
                urlParams.put("ticket",ticket);

                // The host comes from app_instance. A null reply is replaced by status "Connection
                // error", so onPostExecute shows that text in red.
                JSONObject json = jsonParser.makeHttpRequest(
                        "https://"+app_instance+"/api.php", "GET", urlParams);

                if (json == null) {
                    json = new JSONObject();
                    json.put("status","Connection error");
                }
                return json;

            } catch (Exception e) {
                e.printStackTrace();
                // An empty object has no "status", so onPostExecute leaves status empty and shows
                // a red panel with no message.
                return new JSONObject();
            }
        }

        protected void onPostExecute(JSONObject result) {
            TextView statusText=findViewById(R.id.status_text_view);
            TextView seatDetailsText=findViewById(R.id.seat_details_text_view);
            TextView artDetailsText=findViewById(R.id.art_details_text_view);
            TextView categoryDetailsText=findViewById(R.id.cat_details_text_view);
            String status="";
            try {
                status=result.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("Test","Ticket type is : "+ticket_type+" and status is : "+status);
            // Only the exact string "Valid ticket" counts as success; any other status, including
            // an empty one, is shown in red as it came.
            if (status.compareTo("Valid ticket") == 0) {
                Log.d("Test","Ticket type is : "+ticket_type);
                // For a decrypted ticket, the tariff, category, row and seat from this task's
                // copied fields are added. A server-only ticket shows just the status.
                if(ticket_type.compareTo("R") == 0){
                    resultView.setBackgroundColor(0xB000CC00);
                    statusText.setText(status);
                    artDetailsText.setVisibility(View.VISIBLE);
                    artDetailsText.setText("Tarif : "+article);
                    categoryDetailsText.setVisibility(View.VISIBLE);
                    categoryDetailsText.setText("Category : "+categorie);
                    seatDetailsText.setVisibility(View.VISIBLE);
                    seatDetailsText.setText("Row : "+rang+" - Seat : "+siege);
                }else{
                    resultView.setBackgroundColor(0xB000CC00);
                    statusText.setText(status);
                }

            } else {
                resultView.setBackgroundColor(0xB0CC0000);
                // Hides the detail lines so that a rejected scan does not go on showing an earlier
                // ticket's seat.
                seatDetailsText.setVisibility(View.GONE);
                artDetailsText.setVisibility(View.GONE);
                categoryDetailsText.setVisibility(View.GONE);
                statusText.setText(status);
            }
        }
    }
}
