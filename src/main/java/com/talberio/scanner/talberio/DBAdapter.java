/*
 * Keeps the scanner's doors, tickets and settings in a local SQLite database and exposes insert,
 * update, delete and read methods over it. A caller builds the adapter, then must call open()
 * before any data method, because that is where the db handle is set; close() releases it again.
 * The nested helper creates all three tables on first open and, when the version changes, drops
 * and recreates them, so every stored row is lost. Settings are kept as one row: updateConfig
 * clears the table before inserting, and getConfig reads the first row back into a JSONObject.
 */
package com.talberio.scanner.talberio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DBAdapter {


    public static final String KEY_ticket_ID = "id";
    /**
     * The COL constants count from 1, one ahead of array and cursor indexes: COL_ticket_nbr_scan
     * is 5 while nbr_scan sits at index 4 of ALL_ticket_KEYS.
     */
    public static final int COL_ticket_ID = 1;
    public static final String KEY_ticket_ref_vendor = "ref_vendor";
    public static final int COL_ticket_ref_vendor = 2;
    public static final String KEY_ticket_ref_door = "ref_door";
    public static final int COL_ticket_ref_door = 3;
    public static final String KEY_ticket_when = "whendatetime";
    public static final int COL_ticket_when = 4;
    public static final String KEY_ticket_nbr_scan = "nbr_scan";
    public static final int COL_ticket_nbr_scan = 5;
    public static final String KEY_ticket_nbr_allowed = "nbr_allowed";
    public static final int COL_ticket_nbr_allowed = 6;
    public static final String KEY_ticket_isvalid = "isvalidinteger";
    public static final int COL_ticket_isvalid = 7;
    /**
     * Projection of all seven ticket columns in table order.
     */
    public static final String[] ALL_ticket_KEYS = new String[] {KEY_ticket_ID, KEY_ticket_ref_vendor, KEY_ticket_ref_door, KEY_ticket_when, KEY_ticket_nbr_scan, KEY_ticket_nbr_allowed, KEY_ticket_isvalid};


    public static final String KEY_door_ID = "id";
    public static final int COL_door_ID = 1;
    public static final String KEY_door_key = "key";
    public static final int COL_door_key = 2;
    public static final String KEY_door_name = "name";
    public static final int COL_door_name = 3;

    public static final String KEY_door_event_id = "event_id";
    public static final int COL_door_event_id = 4;
    public static final String[] ALL_door_KEYS = new String[] {KEY_door_ID, KEY_door_key, KEY_door_name, KEY_door_event_id};

    public static final String KEY_settings_app_id = "app_id";
    public static final String KEY_settings_app_secret = "app_secret";
    public static final String KEY_settings_instance = "app_instance";
    public static final String KEY_settings_app_daysBefore = "app_daysBefore";
    public static final String KEY_settings_app_daysAfter = "app_daysAfter";
    public static final String KEY_settings_mode = "app_mode";
    /**
     * Holds five of the six settings columns; app_mode is not among them, so getConfig never reads
     * it.
     */
    public static final String[] ALL_settings_KEYS = new String[] {KEY_settings_app_id, KEY_settings_app_secret, KEY_settings_instance, KEY_settings_app_daysBefore, KEY_settings_app_daysAfter };

    public static final String DATABASE_NAME = "RTDb.db";
    public static final String DATABASE_TABLE_doors = "doors";
    public static final String DATABASE_TABLE_tickets = "tickets";
    public static final String DATABASE_TABLE_settings = "settings";
    /**
     * Raising this number makes the helper run onUpgrade on the next open, which wipes every
     * table.
     */
    public static final int DATABASE_VERSION = 6;

    private static final String TABLE_doors_CREATE_SQL =
            "create table doors (id text primary key, "
                    + "key text not null, name  not null, event_id string not null);";

    /**
     * Because id is the primary key, a second ticket with the same id is rejected by insert.
     */
    private static final String TABLE_tickets_CREATE_SQL =
            "create table tickets (id text primary key, "
                    + "ref_vendor text not null, ref_door text not null, whendatetime, nbr_scan integer, nbr_allowed integer, isvalidinteger);";

    /**
     * app_id is the primary key, so the table can hold at most one row per app id.
     */
    private static final String TABLE_settings_CREATE_SQL =
            "create table settings ( app_id text primary key,"
                      +"app_secret text,app_instance text,app_daysBefore text,app_daysAfter text,app_mode text)";

    private final Context context;
    private DatabaseHelper myDBHelper;
    /**
     * Stays null until open() runs, so data methods called before it fail.
     */
    private SQLiteDatabase db;
    private static final String TAG = "DBAdapter";


    public DBAdapter(Context ctx) {
        this.context = ctx;
        // Building the helper does not touch the database file; that happens in open().
        myDBHelper = new DatabaseHelper(context);
    }

    /**
     * getWritableDatabase creates or upgrades the file on first call; returning this allows new
     * DBAdapter(ctx).open().
     */
    public DBAdapter open() {
        db = myDBHelper.getWritableDatabase();
        return this;
    }

    /**
     * After this the db field still refers to the closed database, so open() is needed before
     * further use.
     */
    public void close() {
        myDBHelper.close();
    }



    /**
     * Returns the new row id, or -1 when the insert fails, for example on a duplicate ticket id.
     */
    public long insertTicket(String ticket_id,String ref_vendor,String ref_door,String when,
                             int nbr_scan,int nbr_allowed,int isvalid) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ticket_ID, ticket_id);
        initialValues.put(KEY_ticket_ref_vendor, ref_vendor);
        initialValues.put(KEY_ticket_ref_door, ref_door);

        initialValues.put(KEY_ticket_when,when);
        initialValues.put(KEY_ticket_nbr_scan, nbr_scan);
        initialValues.put(KEY_ticket_nbr_allowed, nbr_allowed);
        initialValues.put(KEY_ticket_isvalid, isvalid);

        return db.insert(DATABASE_TABLE_tickets, null, initialValues);
    }

    /**
     * Returns the number of rows changed, which is 0 when no settings row has this app_id.
     */
    public long updateTimespan(String app_id,String dayBefore,String dayAfter) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_settings_app_daysBefore, dayBefore);
        initialValues.put(KEY_settings_app_daysAfter, dayAfter);
        Log.d("test","app_id="+app_id);
        return db.update(DATABASE_TABLE_settings, initialValues, KEY_settings_app_id + "=?", new String[] {String.valueOf(app_id)});
    }


    public long updateConfig(String app_id,String app_secret,String app_instance) {
        // Deleting with a null where clause empties the table, keeping settings to a single row.
        db.delete(DATABASE_TABLE_settings, null, null);
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_settings_app_id, app_id);
        initialValues.put(KEY_settings_app_secret, app_secret);
        initialValues.put(KEY_settings_instance, app_instance);
        // The day columns restart as empty strings until updateTimespan fills them; app_mode is
        // left null.
        initialValues.put(KEY_settings_app_daysAfter, "");
        initialValues.put(KEY_settings_app_daysBefore,"");
        return db.insert(DATABASE_TABLE_settings, null, initialValues);
    }

    /**
     * Returns {"empty":true} when the table has no rows, otherwise "empty":false plus the five
     * column values of the first row.
     */
    public JSONObject getConfig() throws JSONException {
        JSONObject obj = new JSONObject();

        String where = null;
        Cursor c = 	db.query(true, DATABASE_TABLE_settings, ALL_settings_KEYS,
                where, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            // getColumnIndex finds these names because each one is in ALL_settings_KEYS.
            String app_id = c.getString(c.getColumnIndex(KEY_settings_app_id));
            String app_secret = c.getString(c.getColumnIndex(KEY_settings_app_secret));
            String app_instance = c.getString(c.getColumnIndex(KEY_settings_instance));
            String app_daysBefore = c.getString(c.getColumnIndex(KEY_settings_app_daysBefore));
            String app_daysAfter = c.getString(c.getColumnIndex(KEY_settings_app_daysAfter));
            obj.put("empty", false);
            obj.put("app_id", app_id);
            obj.put("app_secret", app_secret);
            obj.put("app_instance", app_instance);
            obj.put("app_daysBefore", app_daysBefore);
            obj.put("app_daysAfter", app_daysAfter);
        }else{
            obj.put("empty",true);
        }
        // The cursor is closed on both branches before the object is returned.
        if (c != null) c.close();
        return(obj);
    }





    /**
     * Returns -1 if door_id already exists, since id is the doors primary key.
     */
    public long insertDoor(String door_id, String key, String name,String event_id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_door_ID, door_id);
        initialValues.put(KEY_door_key, key);
        initialValues.put(KEY_door_name, name);
        initialValues.put(KEY_door_event_id, event_id);
        return db.insert(DATABASE_TABLE_doors, null, initialValues);
    }

    public boolean deleteTicket(String lastTicket)
    {
        String where = KEY_ticket_ID + "=?";
        // True only when a row was removed; id is the primary key, so at most one row matches.
        return db.delete(DATABASE_TABLE_tickets, where, new String[] {String.valueOf(lastTicket)}) != 0;
    }

    /**
     * Removes every ticket whose ref_door equals door_id and returns false when none matched.
     */
    public boolean deleteAllTickets4door(String door_id)
    {
        String where = KEY_ticket_ref_door + "=?";
        return db.delete(DATABASE_TABLE_tickets, where, new String[] {String.valueOf(door_id)}) != 0;
    }



    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(TABLE_doors_CREATE_SQL);
            db.execSQL(TABLE_settings_CREATE_SQL);
            db.execSQL(TABLE_tickets_CREATE_SQL);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every table is dropped regardless of oldVersion, so upgrades keep no data.
            db.execSQL("DROP TABLE IF EXISTS "+ DATABASE_TABLE_tickets);
            db.execSQL("DROP TABLE IF EXISTS "+ DATABASE_TABLE_doors);
            db.execSQL("DROP TABLE IF EXISTS "+ DATABASE_TABLE_settings);

            // Rebuilds the same empty schema as a fresh install.
            onCreate(db);
        }
    }

}
