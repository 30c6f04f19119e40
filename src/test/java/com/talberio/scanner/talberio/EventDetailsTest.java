/*
 * Tests the event details screen, opened either by tapping a row of the event list or with a
 * hand-built intent. The screen fetches the event's counters from the instance when it starts and
 * again when it resumes, so changes made on the instance after the list loaded still show up. An
 * unknown event or a refused request sends the screen back to the list. A tapped door leads to the
 * capture screen or to the scanner app, depending on the device model.
 */
package com.talberio.scanner.talberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talberio.scanner.talberio.models.EventModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;

public class EventDetailsTest extends AppTest {

    @Test
    public void showsTheEventWithTheInstanceCountersOnStartAndResume() throws Exception {
        configure(APP_ID, APP_SECRET);
        ListView events = awaitEvents(start(new Intent(app, event_list.class)));
        // The count is set after the list has loaded, so the 7 can only come from the details
        // screen's own request; the list's intent still carries 4.
        instance.event(12).put("ticket_sold", 7);
        events.getChildAt(0).findViewById(R.id.event_item).performClick();
        ActivityController<event_details> details = Robolectric.buildActivity(event_details.class, started()).setup();
        Activity screen = details.get();
        assertEquals("Spring concert", text(screen, R.id.event_name));
        await(() -> text(screen, R.id.ev_sold_tickets).equals("7"));
        assertEquals("500", text(screen, R.id.ev_avail_seats));
        assertEquals("0", text(screen, R.id.ev_scanned_tickets));
        assertEquals(2, ((ListView) screen.findViewById(R.id.lvDoors)).getAdapter().getCount());

        instance.event(12).put("ticket_scanned", 3);
        // Pausing and resuming fetches the counters again, so the scanned count goes from 0 to 3.
        details.pause().resume();
        await(() -> text(screen, R.id.ev_scanned_tickets).equals("3"));
    }

    private Intent details(String eventId) {
        // The doors extra is an empty list, put as a Serializable ArrayList of the kind the event
        // list passes.
        ArrayList<EventModel.doors> doors = new ArrayList<>();
        return new Intent(app, event_details.class).putExtra("event_id", eventId).putExtra("doors", doors)
                .putExtra("app_id", APP_ID).putExtra("app_secret", APP_SECRET).putExtra("app_instance", "localhost");
    }

    @Test
    public void anUnknownEventOrABadAnswerGoesBackToTheList() throws Exception {
        // Event 99 is unknown to the instance, and another-secret makes the instance refuse the
        // request. Both cases are expected to end on the event list.
        for (Intent details : new Intent[]{details("99"), details("12").putExtra("app_secret", "another-secret")}) {
            // Clearing earlier starts makes started() return only what this iteration's screen
            // started.
            shadowOf(app).clearNextStartedActivities();
            start(details);
            settle();
            assertEquals(event_list.class.getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void aTappedDoorOpensTheTicketCheckOnAScannerDeviceAndTheScannerAppOnAPhone() throws Exception {
        configure(APP_ID, APP_SECRET);
        ListView doors = null;
        for (String model : new String[]{"U1", "Pixel"}) {
            ShadowBuild.setModel(model);
            // shown is a separate local because the lambda below cannot capture doors, which is
            // reassigned in each iteration.
            ListView shown = doors = openEvent(0).findViewById(R.id.lvDoors);
            await(() -> shown.getChildCount() == 2);
            // Row 1 is the side entrance, door 8 with key side-door-key-08.
            doors.getChildAt(1).findViewById(R.id.door_item).performClick();
            Intent scan = started();
            if (model.equals("U1")) {
                assertEquals(caribe_capture.class.getName(), scan.getComponent().getClassName());
            } else {
                assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
                assertEquals("com.google.zxing.client.android", scan.getPackage());
            }
            assertEquals("ticket", scan.getStringExtra("scan-mode"));
            assertEquals("Side entrance", scan.getStringExtra("door_name"));
            assertEquals("8", scan.getStringExtra("door_id"));
            assertEquals("side-door-key-08", scan.getStringExtra("door_key"));
            assertEquals(APP_ID, scan.getStringExtra("app_id"));
            assertEquals(APP_SECRET, scan.getStringExtra("app_secret"));
            assertEquals("localhost", scan.getStringExtra("app_instance"));
            assertEquals("Spring concert", scan.getStringExtra("event_name"));
        }
        // The last iteration left the model as Pixel. With activity checking on, the scanner app's
        // intent resolves to nothing, so the tap must start nothing.
        shadowOf(app).checkActivities(true);
        doors.getChildAt(1).findViewById(R.id.door_item).performClick();
        assertNull(started());
    }
}
