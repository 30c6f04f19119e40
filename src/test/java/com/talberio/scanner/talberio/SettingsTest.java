/*
 * Tests the settings screen. It shows the stored instance, the app id and the device model, and
 * edits the two time windows, each as a number field plus a unit spinner. Show events stores each
 * window as number-unit, or as an empty string when its number or its unit is missing, and then
 * opens the event list.
 */
package com.talberio.scanner.talberio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class SettingsTest extends AppTest {

    @Test
    public void showsTheConfigurationAndStoresTheWindows() throws Exception {
        ShadowBuild.setModel("PDA");
        configure(APP_ID, APP_SECRET).updateTimespan(APP_ID, "3-MONTHS", "");
        Activity screen = start(new Intent(app, settings.class));
        assertEquals("localhost", text(screen, R.id.Current_instance));
        assertEquals(APP_ID, text(screen, R.id.Current_appId));
        assertEquals("Device model : PDA", text(screen, R.id.currentDevice));
        assertEquals("3", text(screen, R.id.periodBeforeNumber));
        // The stored 3-MONTHS is shown split into the number 3 and the spinner's MONTHS item.
        assertEquals("MONTHS", ((Spinner) screen.findViewById(R.id.periodBeforeType)).getSelectedItem());
        assertEquals("", text(screen, R.id.periodAfterNumber));
        assertEquals("", ((Spinner) screen.findViewById(R.id.periodAfterType)).getSelectedItem());

        ((EditText) screen.findViewById(R.id.periodBeforeNumber)).setText("5");
        ((Spinner) screen.findViewById(R.id.periodBeforeType)).setSelection(3);
        ((EditText) screen.findViewById(R.id.periodAfterNumber)).setText("2");
        // Position 3 of the spinner is YEARS, so 5 is stored as 5-YEARS. The after number 2 still
        // has the empty unit, so the after window stays empty.
        click(screen, "Show events");
        JSONObject config = new DBAdapter(app).open().getConfig();
        assertEquals("5-YEARS", config.getString("app_daysBefore"));
        assertEquals("", config.getString("app_daysAfter"));
        assertEquals(event_list.class.getName(), started().getComponent().getClassName());

        ((EditText) screen.findViewById(R.id.periodBeforeNumber)).setText("");
        ((Spinner) screen.findViewById(R.id.periodAfterType)).setSelection(1);
        click(screen, "Show events");
        config = new DBAdapter(app).open().getConfig();
        // An empty number now empties the before window. The after unit at position 1, DAYS, joins
        // the 2 still typed to give 2-DAYS.
        assertEquals("", config.getString("app_daysBefore"));
        assertEquals("2-DAYS", config.getString("app_daysAfter"));
        assertEquals(event_list.class.getName(), started().getComponent().getClassName());

        click(screen, "New configuration");
        assertEquals(configScanner_activity.class.getName(), started().getComponent().getClassName());

        // Windows stored as null show as an empty number and the empty spinner item.
        configure(APP_ID, APP_SECRET).updateTimespan(APP_ID, null, null);
        screen = start(new Intent(app, settings.class));
        assertEquals("", text(screen, R.id.periodBeforeNumber));
        assertEquals("", ((Spinner) screen.findViewById(R.id.periodAfterType)).getSelectedItem());
    }
}
