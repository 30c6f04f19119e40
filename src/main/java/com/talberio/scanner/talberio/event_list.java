/*
 * Loads the saved scanner configuration from the local database and, when one exists, fetches the
 * events from the instance's api.php and lists them; without saved settings it opens the
 * configuration screen and closes itself. Each request is signed with an HMAC of the app id and
 * filtered by a date window converted from the saved daysBefore and daysAfter settings. The
 * getEventList task leaves a status string that onPostExecute turns into a message on the reload
 * button, or returns the parsed events for the list. Tapping an event opens event_details with its
 * displayed counters, its doors and the app credentials. The task runs on create, on resume, on
 * swipe refresh and from the reload button.
 */
package com.talberio.scanner.talberio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talberio.scanner.talberio.models.EventModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class event_list extends AppCompatActivity {

    /* JSON parser class */
    JSONParser jsonParser = new JSONParser();
    /**
     * Opened in onCreate and closed in onDestroy; onResume reads the config from it, so it must
     * already be open by then.
     */
    DBAdapter myDb;

    //Configuration
    Boolean settings;
    /**
     * Written by doInBackground as "ok", "no events" or "Connection timeout" and read by
     * onPostExecute to choose the message; it is not cleared before a run.
     */
    String status;
    String app_id;
    String app_secret;
    String app_instance;
    /**
     * The saved windows have the form count-unit, such as "2-MONTHS", or are empty; daysBefore and
     * daysAfter hold the same windows converted to a day count as text.
     */
    String app_daysBefore;
    String daysBefore;
    String app_daysAfter;
    String daysAfter;

    //----------List of events----------------------
    private ListView lvEvents;

    //-------------------- swipe refresh ------------
    SwipeRefreshLayout mSwipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        // reload is both the message area and the retry control; it is declared further down, next
        // to the task.
        reload = findViewById(R.id.reload);
        lvEvents = findViewById(R.id.lvEvents);

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload.setVisibility(View.GONE);
                new getEventList().execute();
            }
        });

        //create or open database
        myDb = new DBAdapter(this);
        // The database must be open before getConfig is called below.
        myDb.open();

        //get Settings from the db----------------------------
        try {

            // The config object carries an "empty" flag; only when it is false are the five saved
            // values read, and settings records whether a configuration exists.
            JSONObject myFila = myDb.getConfig();

            if (myFila.getBoolean("empty")){
                settings = false;
            }else{
                settings = true;
                app_secret = myFila.getString("app_secret");
                app_id = myFila.getString("app_id");
                app_instance = myFila.getString("app_instance");
                app_daysBefore = myFila.getString("app_daysBefore");
                app_daysAfter = myFila.getString("app_daysAfter");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without settings the configuration screen takes over, and finish() removes this activity
        // so back does not return to an empty list.
        if (settings){
            //get event list
            new getEventList().execute();
        }else{
            Intent i = new Intent(getApplicationContext(), configScanner_activity.class);
            startActivity(i);
            finish();
        }

        //--------------------- swipe refresh ----------------------------
        mSwipeRefresh = findViewById(R.id.swiperefresh);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new getEventList().execute();
                // This runs right after the task starts, not when it ends, so the spinner
                // disappears at once while the request is still running.
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        // The config is reread on every resume so changes saved on the settings or configuration
        // screen apply on return; on first launch this also starts a second load after the one in
        // onCreate.
        super.onResume();

        //get Settings from the db----------------------------
        try {
            JSONObject myFila = myDb.getConfig();

            if (myFila.getBoolean("empty")){
                settings = false;
            }else{
                settings = true;
                app_secret  = myFila.getString("app_secret");
                app_id = myFila.getString("app_id");
                app_instance = myFila.getString("app_instance");
                app_daysBefore = myFila.getString("app_daysBefore");
                app_daysAfter = myFila.getString("app_daysAfter");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (settings){
            //get event list
            new getEventList().execute();
        }else{
            Intent i = new Intent(getApplicationContext(), configScanner_activity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; it is not used after this.
        myDb.close();
    }

    /**
     * Builds the signed request and parses the events. It returns the list on success; otherwise
     * it returns null and sets status.
     */
    private class getEventList extends AsyncTask<String, String, List<EventModel>> {

        /**
         * Before starting background thread
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hiding the button first clears any earlier message; it reappears only if this run
            // ends with a failure status.
            reload.setVisibility(View.GONE);
        }

        @Override
        protected List<EventModel> doInBackground(String... params) {
            // Building Parameters
            List<EventModel> list = new ArrayList<>();

            try {

                HashMap<String, String> urlParams = new HashMap<>();
                // Same signature as in event_details: hex HMAC-SHA256 of the app id keyed with the
                // secret.
                String app_hash = talberio_library.hashMac(app_id, app_secret);
                urlParams.put("method", "list_event_app");
                urlParams.put("app_id", app_id);
                urlParams.put("app_hash", app_hash);

                // An empty setting sends an empty string for that side of the window.
                if (app_daysBefore.compareTo("")==0){
                    daysBefore = "";
                }else{
                    // split the string and compute the number of days---------------------------------
                    String[] tab = app_daysBefore.split("-");
                    // Example: "2-MONTHS" splits into "2" and "MONTHS", giving 2 * 30 = 60; any
                    // unit other than DAYS and MONTHS counts 365 days per unit, so "1-YEARS" gives
                    // 365. A value without "-" makes tab[1] throw, which the outer catch reports
                    // as a connection timeout.
                    int db = Integer.parseInt(tab[0]);
                    if (tab[1].compareTo("DAYS") == 0){
                        daysBefore = Integer.toString(db);
                    }else if(tab[1].compareTo("MONTHS") == 0){
                        daysBefore = Integer.toString(db * 30);
                    }else{
                        daysBefore = Integer.toString(db * 365);
                    }
                }
                if (app_daysAfter.compareTo("")==0){
                    daysAfter = "";
                }else {
                    // split the string and compute the number of days---------------------------------
                    String[] tab1 = app_daysAfter.split("-");
                    // Same conversion for the window after today, e.g. "10-DAYS" gives 10.
                    int da = Integer.parseInt(tab1[0]);
                    if (tab1[1].compareTo("DAYS") == 0){
                        daysAfter = Integer.toString(da);
                    }else if(tab1[1].compareTo("MONTHS") == 0){
                        daysAfter = Integer.toString(da * 30);
                    }else{
                        daysAfter = Integer.toString(da * 365);
                    }
                }

                JSONObject getFilter = new JSONObject();
                try {
                    getFilter.put("daysBefore", daysBefore);
                    getFilter.put("daysAfter", daysAfter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The filter travels as one JSON string query parameter, such as
                // {"daysBefore":"60","daysAfter":"10"}.
                urlParams.put("filter", getFilter.toString());

                JSONObject json = jsonParser.makeHttpRequest("https://" + app_instance + "/api.php", "GET", urlParams);
                if (json != null) {
                    try {
                        // An "empty": true answer returns null with status "no events".
                        if (json.getBoolean("empty")) {
                            // status is set here on the background thread and read in
                            // onPostExecute.
                            status = "no events";
                        } else {
                            JSONArray eventArray = json.getJSONArray("data");
                            // status is "ok" before parsing starts, so if a later key is missing
                            // the catch overwrites it and the partly built list is dropped.
                            status = "ok";
                            for (int i = 0; i < eventArray.length(); i++) {
                                JSONObject object = eventArray.getJSONObject(i);
                                EventModel e = new EventModel();
                                e.setEvent_name(object.getString("event_name"));
                                e.setEvent_date(object.getString("event_date"));
                                e.setEvent_increm(object.getInt("event_increm"));
                                e.setAvail_seat(object.getInt("avail_seat"));
                                e.setTicket_sold(object.getInt("ticket_sold"));
                                e.setTicket_scanned(object.getInt("ticket_scanned"));

                                List<EventModel.doors> doorsList = new ArrayList<>();
                                // Each event's doors array supplies id, nom and key; the resulting
                                // list goes into the EventModel and later reaches event_details as
                                // a serialized extra.
                                for(int j =0; j < object.getJSONArray("doors").length(); j++){
                                    JSONObject d = object.getJSONArray("doors").getJSONObject(j);
                                    EventModel.doors dr = new EventModel.doors();
                                    dr.setDoor_id(d.getInt("id"));
                                    dr.setDoor_name(d.getString("nom"));
                                    dr.setDoor_key(d.getString("key"));
                                    doorsList.add(dr);
                                }
                                e.setDoorsList(doorsList);
                                list.add(e);
                            }
                            // This is the only path that hands onPostExecute a non-null list.
                            return list;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors show the no-network message, as no response does.
                        status = "Connection timeout";
                    }
                } else {
                    status = "Connection timeout";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure, such as a malformed window setting or a signing error, is
                // also reported as a connection timeout.
                status = "Connection timeout";
            }
            return null;
        }

        @Override
        protected void onPostExecute(final List<EventModel> events) {
            // "ok" shows no message; either failure status hides the list, which is shown again
            // only when events is non-null.
            if ("no events".equals(status)){
                reload.setText("No events are linked to your profile.");
                reload.setVisibility(View.VISIBLE);
                lvEvents.setVisibility(View.INVISIBLE);
            }else if("Connection timeout".equals(status)){
                reload.setText("No network. Tap to reload.");
                reload.setVisibility(View.VISIBLE);
                lvEvents.setVisibility(View.INVISIBLE);
            }
            // Each successful load builds a new adapter over the fresh list instead of updating
            // the old one.
            if (events != null){
                lvEvents.setVisibility(View.VISIBLE);
                EventAdapter adapter = new EventAdapter(getApplicationContext(), R.layout.event_list_item, events);
                lvEvents.setAdapter(adapter);
            }

        }
    }
    /**
     * Shows the status message and restarts the load when tapped; set up in onCreate.
     */
    Button reload;

    /**
     * Takes a View so it can serve as a click handler; opens the web page below with ACTION_VIEW.
     */
    public void browserPriv(View v){
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ticketing.example/protection-des-donnees/"));
        startActivity(i);
    }

    /**
     * Click handler that opens the settings screen; the list reloads from the database in onResume
     * on return.
     */
    public void getSettings(View v){

        Intent i = new Intent(this, settings.class);
        startActivity(i);
    }

    /**
     * Adapter for the event rows; each row shows an event's name, date, number and counters and
     * opens its details when tapped.
     */
    public class EventAdapter extends ArrayAdapter {
        private int resource;

        private List<EventModel> eventModelList;
        private LayoutInflater inflater;

        public EventAdapter(Context context, int resource, List<EventModel> eventModelList){
            super(context, resource, eventModelList);
            this.eventModelList = eventModelList;
            this.resource = resource;
            inflater = (LayoutInflater) event_list.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder holder;
            // Views are looked up and stored in a ViewHolder tag only for newly inflated rows;
            // recycled rows reuse the tag.
            if (convertView == null){
                holder = new ViewHolder();

                view = inflater.inflate(resource, null);

                holder.event_name = view.findViewById(R.id.event_name);
                holder.event_date = view.findViewById(R.id.event_date);
                holder.event_id = view.findViewById(R.id.event_id);
                holder.avail_seat = view.findViewById(R.id.avail_seats);
                holder.ticket_sold = view.findViewById(R.id.sold_tickets);
                holder.ticket_scanned = view.findViewById(R.id.scanned_tickets);
                holder.doors = new ArrayList();
                view.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            holder.event_name.setText(eventModelList.get(position).getEvent_name());
            holder.event_date.setText(eventModelList.get(position).getEvent_date());
            // event_increm is shown as text, e.g. 42 becomes "42", and that text is later sent as
            // event_id for the details request filter.
            holder.event_id.setText("" + eventModelList.get(position).getEvent_increm());
            // Counters get a leading space, e.g. 120 shows as " 120", and event_details receives
            // these display strings.
            holder.avail_seat.setText(" " + eventModelList.get(position).getAvail_seat());
            holder.ticket_sold.setText(" " + eventModelList.get(position).getTicket_sold());
            holder.ticket_scanned.setText(" " + eventModelList.get(position).getTicket_scanned());
            // Replaces the empty list made at inflation with this event's doors on every bind.
            holder.doors = eventModelList.get(position).getDoorsList();

            FrameLayout event = view.findViewById(R.id.event_item);
            event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Extras are taken from the row's views, so they carry the displayed strings
                    // rather than the model values.
                    Intent i = new Intent(getApplicationContext(), event_details.class);
                    i.putExtra("event_name", holder.event_name.getText());
                    i.putExtra("event_date", holder.event_date.getText());
                    i.putExtra("avail_seat", holder.avail_seat.getText());
                    i.putExtra("ticket_sold", holder.ticket_sold.getText());
                    i.putExtra("ticket_scanned", holder.ticket_scanned.getText());
                    i.putExtra("event_id", holder.event_id.getText());
                    // The doors list is the ArrayList built in doInBackground, which event_details
                    // casts back to ArrayList.
                    i.putExtra("doors", (Serializable)holder.doors);
                    i.putExtra("app_id", app_id);
                    i.putExtra("app_secret", app_secret);
                    i.putExtra("app_instance", app_instance);
                    startActivity(i);

                }
            });


            return view;
        }
        /**
         * Per-row cache of the row's views and the event's doors, kept as the row view's tag.
         */
        class ViewHolder{
            private TextView event_name;
            private TextView event_date;
            private TextView event_id;
            private TextView avail_seat;
            private TextView ticket_sold;
            private TextView ticket_scanned;
            private List doors;

        }
    }
}
