/*
 * Shows one event's name, date and ticket counters as handed over in intent extras by event_list,
 * and lists its doors. onCreate fills the views from those extras, then a getEventDetails task
 * asks the instance's api.php for the same event, filtered by its id, and overwrites the three
 * counters with the fresh values. onResume repeats that request each time the screen comes back.
 * Tapping a door starts a scan screen with the door's name, key and id plus the app credentials
 * and event name and date: the in-app capture activity on the listed device models, an external
 * scanner app elsewhere.
 */
package com.talberio.scanner.talberio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talberio.scanner.talberio.models.EventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class event_details extends AppCompatActivity {

    /* JSON parser class */
    JSONParser jsonParser = new JSONParser();

    /**
     * Holds the first object of the response's data array. doInBackground sets it on the
     * background thread and onPostExecute reads it on the UI thread; it stays null until a
     * response with data arrives and is never reset, so a later failed request leaves the last
     * good value in place.
     */
    JSONObject finalEvent;
    //Event variables
    String event_id;
    String event_name;
    String event_date;
    TextView tv_event_name;
    TextView tv_event_date;

    TextView tv_avail_seat;
    TextView tv_ticket_sold;
    TextView tv_ticket_scanned;
    String avail_seat;
    String ticket_sold;
    String ticket_scanned;
    ListView lvDoors;

    //App configuration
    String app_id;
    /**
     * Read from the extras: app_secret is the HMAC key that signs each request, app_instance is
     * the host of api.php, and all three are passed on to the scan screen.
     */
    String app_secret;
    String app_instance;
    //------List of doors-------------
    ArrayList<EventModel.doors> doors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        //get intents (eventId, eventName, eventDate,...)---------
        Intent intent = getIntent();
        event_id = intent.getStringExtra("event_id");
        event_name = intent.getStringExtra("event_name");
        event_date = intent.getStringExtra("event_date");
        avail_seat = intent.getStringExtra("avail_seat");
        ticket_sold = intent.getStringExtra("ticket_sold");
        ticket_scanned = intent.getStringExtra("ticket_scanned");
        app_id = intent.getStringExtra("app_id");
        app_secret = intent.getStringExtra("app_secret");
        app_instance = intent.getStringExtra("app_instance");
        // The unchecked cast relies on event_list putting an ArrayList of EventModel.doors under
        // this key; it is the list the door adapter shows.
        doors = (ArrayList<EventModel.doors>) getIntent().getSerializableExtra("doors");

        lvDoors = findViewById(R.id.lvDoors);
        //find views------------------
        tv_event_name = findViewById(R.id.event_name);
        tv_event_date = findViewById(R.id.event_date);
        tv_avail_seat = findViewById(R.id.ev_avail_seats);
        tv_ticket_sold = findViewById(R.id.ev_sold_tickets);
        tv_ticket_scanned = findViewById(R.id.ev_scanned_tickets);

        //set tv values from intents--------------
        tv_event_name.setText(event_name);
        // These texts come straight from the list row, leading space included, and stay until a
        // refresh replaces the counters.
        tv_event_date.setText(event_date);
        tv_avail_seat.setText(avail_seat);
        tv_ticket_sold.setText(ticket_sold);
        tv_ticket_scanned.setText(ticket_scanned);

        // onResume always follows onCreate and starts another request; both only write the same
        // three counters, so their order does not matter.
        new getEventDetails().execute();

        //Door list view
        DoorAdapter adapter = new DoorAdapter(getApplicationContext(), R.layout.door_list_item, doors);
        // The door list is built once from the extras and is not changed by the refresh, which
        // updates only the counters.
        lvDoors.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new getEventDetails().execute();
    }

    /**
     * Background refresh of the counters; every path returns null, and the fetched event travels
     * in finalEvent instead of the return value.
     */
    private class getEventDetails extends AsyncTask<String, String, List<EventModel>> {

        /**
         * Before starting background thread
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<EventModel> doInBackground(String... params) {
            // Building Parameters

            try {
                HashMap<String, String> urlParams = new HashMap<>();
                // The signature is the hex HMAC-SHA256 of the app id keyed with the secret, the
                // same scheme event_list uses for list_event_app.
                String app_hash = talberio_library.hashMac(app_id, app_secret);
                urlParams.put("method", "list_event_app");
                urlParams.put("app_id", app_id);
                urlParams.put("app_hash", app_hash);
                JSONObject getFilter = new JSONObject();
                try {
                    // The filter asks for a single event by its id, which is the event_id extra
                    // from the list screen.
                    getFilter.put("eventId", event_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("toto", "filter = " + getFilter.toString());
                urlParams.put("filter", getFilter.toString());

                // Blocking GET with the params as query; a null result skips all handling, so the
                // screen keeps its current counters.
                JSONObject json = jsonParser.makeHttpRequest("https://" + app_instance + "/api.php", "GET", urlParams);
                if (json != null) {
                    try {
                        // An "empty" answer sends the user back to the event list; this activity
                        // is not finished, so it stays on the back stack.
                        if (json.getBoolean("empty")) {
                            Intent i = new Intent(getApplicationContext(), event_list.class);
                            startActivity(i);
                        } else {
                            JSONArray eventArray = json.getJSONArray("data");
                            //Only one event in eventArray
                            finalEvent = eventArray.getJSONObject(0);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing key or wrong type in the response also returns to the event
                        // list.
                        Intent i = new Intent(getApplicationContext(), event_list.class);
                        startActivity(i);
                    }
                }

            } catch (Exception e) {
                // Signing or request errors are only logged; finalEvent keeps its earlier value.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<EventModel> event) {
                    //no event data received
                    if (finalEvent == null) {
                        // No data has arrived since the activity started, so the counters from the
                        // extras stay as they are.
                        return;
                    }
                    //update UI with fresh event's data
                    try {
                        Log.d("toto", finalEvent.getString("event_name"));
                        tv_avail_seat = findViewById(R.id.ev_avail_seats);
                        tv_ticket_sold = findViewById(R.id.ev_sold_tickets);
                        tv_ticket_scanned = findViewById(R.id.ev_scanned_tickets);

                        // Server integers are shown without the leading space the list rows add,
                        // e.g. 120 replaces " 120" with "120".
                        tv_avail_seat.setText(Integer.toString(finalEvent.getInt("avail_seat")));
                        tv_ticket_sold.setText(Integer.toString(finalEvent.getInt("ticket_sold")));
                        tv_ticket_scanned.setText(Integer.toString(finalEvent.getInt("ticket_scanned")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing or non-integer counter sends the user back to the event list,
                        // as a bad response does in doInBackground.
                        Intent i = new Intent(getApplicationContext(), event_list.class);
                        startActivity(i);
                    }
        }
    }

    /**
     * Adapter for the door rows; each row shows a door name and, when tapped, launches a scanner
     * for that door.
     */
    public class DoorAdapter extends ArrayAdapter {
        private int resource;

        private List<EventModel.doors> doorModelList;
        private LayoutInflater inflater;

        public DoorAdapter(Context context, int resource, ArrayList<EventModel.doors> doorModelList){
            super(context, resource, doorModelList);
            // The list is read from the activity's doors field rather than the argument; onCreate
            // passes that same field, so both refer to one list.
            this.doorModelList = event_details.this.doors;
            this.resource = resource;
            inflater = (LayoutInflater) event_details.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder holder;
            // A row is inflated and its ViewHolder stored as tag only when convertView is null;
            // recycled rows take the holder back from the tag, so every newly inflated row must
            // get one.
            if (convertView == null){
                holder = new ViewHolder();

                view = inflater.inflate(resource, null);

                holder.door_name = view.findViewById(R.id.door_name);

                view.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // Key and id are rewritten into the holder on each bind, so a recycled row's click
            // handler reads the door it currently shows.
            holder.door_name.setText(doorModelList.get(position).getDoor_name());
            holder.door_key = doorModelList.get(position).getDoor_key();
            holder.door_id = doorModelList.get(position).getDoor_id();


            FrameLayout door = view.findViewById(R.id.door_item);
            // A new listener is set on every bind, replacing the one from the row's previous
            // position; it captures this row's holder.
            door.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //start Scanner SDK--------------------
                    if (Build.MODEL.equals("PL-40L") || Build.MODEL.equals("U1") || Build.MODEL.equals("CFON600") || Build.MODEL.equals("EA502") || Build.MODEL.equals("PDA")) {
                        Intent intent = new Intent(event_details.this, caribe_capture.class);
                        intent.putExtra("scan-mode", "ticket");
                        // parameter of door selected
                        intent.putExtra("door_name", holder.door_name.getText());
                        intent.putExtra("door_key", holder.door_key);
                        // door_id is sent as a String built from the Integer, e.g. 7 becomes "7".
                        intent.putExtra("door_id", "" + holder.door_id);
                        intent.putExtra("app_id", app_id);
                        intent.putExtra("app_secret", app_secret);
                        intent.putExtra("app_instance", app_instance);
                        intent.putExtra("event_name", event_name);
                        intent.putExtra("event_date", event_date);
                        startActivity(intent);
                    } else {
                        // Only the scanner app's own package gets the app's extras; without it,
                        // nothing starts.
                        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                        intent.setPackage("com.google.zxing.client.android");
                        intent.putExtra("scan-mode", "ticket");
                        // parameter of door selected
                        intent.putExtra("door_name", holder.door_name.getText());
                        intent.putExtra("door_key", holder.door_key);
                        intent.putExtra("door_id", "" + holder.door_id);
                        intent.putExtra("app_id", app_id);
                        intent.putExtra("app_secret", app_secret);
                        intent.putExtra("app_instance", app_instance);
                        intent.putExtra("event_name", event_name);
                        intent.putExtra("event_date", event_date);
                        try {
                            // If no app in that package handles the scan action, the exception is
                            // only logged and the tap does nothing.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


            return view;
        }
        /**
         * Per-row cache of the name view and the door's key and id, kept as the row view's tag.
         */
        class ViewHolder{
            private TextView door_name;
            private String door_key;
            private Integer door_id;

        }
    }
}
