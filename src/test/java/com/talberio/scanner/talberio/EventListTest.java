/*
 * Tests the event list. Its rows come from the instance, filtered by the time windows stored in
 * the configuration. A row tap opens the event details with the event's data as extras, and an
 * empty or failed answer shows the reload button with its message. eventIds() reads the adapter's
 * EventModel items, so the order checked is the order the adapter holds. A reload tap, a swipe or
 * a new screen each fetch again and read the instance's current state.
 */
package com.talberio.scanner.talberio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talberio.scanner.talberio.models.EventModel;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class EventListTest extends AppTest {

    private Activity eventList() {
        return start(new Intent(app, event_list.class));
    }

    private static List<Integer> eventIds(ListView events) {
        // Reads the adapter rather than the child views, so rows that are not laid out are counted
        // too.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            ids.add(((EventModel) events.getAdapter().getItem(i)).getEvent_increm());
        }
        return ids;
    }

    @Test
    public void rowsComeFromTheInstanceAndATapOpensTheEvent() throws Exception {
        configure(APP_ID, APP_SECRET);
        launch();
        // The splash screen checks the stored configuration before it starts the list, so that
        // start is awaited.
        Activity list = start(awaitStarted());
        ListView events = awaitEvents(list);
        assertEquals(List.of(12, 13, 14, 15), eventIds(events));
        View row = events.getChildAt(0);
        assertEquals("Spring concert", ((TextView) row.findViewById(R.id.event_name)).getText().toString());

        row.findViewById(R.id.event_item).performClick();
        Intent details = started();
        assertEquals(event_details.class.getName(), details.getComponent().getClassName());
        assertEquals("Spring concert", details.getStringExtra("event_name"));
        // The instance dates event 12 three days from today, so the expected date follows the day
        // the test runs.
        assertEquals(LocalDate.now().plusDays(3).toString(), details.getStringExtra("event_date"));
        assertEquals("12", details.getStringExtra("event_id"));
        // The counters arrive as strings with a leading space.
        assertEquals(" 500", details.getStringExtra("avail_seat"));
        assertEquals(" 4", details.getStringExtra("ticket_sold"));
        assertEquals(" 0", details.getStringExtra("ticket_scanned"));
        assertEquals(APP_ID, details.getStringExtra("app_id"));
        assertEquals("localhost", details.getStringExtra("app_instance"));
        assertEquals(2, ((List<?>) details.getSerializableExtra("doors")).size());
    }

    @Test
    public void theStoredWindowsBecomeDaysInTheFilter() throws Exception {
        DBAdapter db = configure(APP_ID, APP_SECRET);
        // Each window is a count and a unit joined by a dash. The list reads the windows when it
        // is created, so each new eventList() uses the windows stored just before it.
        db.updateTimespan(APP_ID, "2-MONTHS", "1-YEARS");
        assertEquals(List.of(12, 13, 14), eventIds(awaitEvents(eventList())));
        db.updateTimespan(APP_ID, "39-DAYS", "");
        assertEquals(List.of(12, 14, 15), eventIds(awaitEvents(eventList())));
        db.updateTimespan(APP_ID, "1-MONTHS", "199-DAYS");
        // A one-month and a 199-day window leave only event 12, dated three days from today.
        assertEquals(List.of(12), eventIds(awaitEvents(eventList())));
    }

    @Test
    public void noEventsOrABadAnswerShowTheMessageAndReloadAndSwipeFetchAgain() throws Exception {
        DBAdapter db = configure(APP_ID, APP_SECRET);
        // A one-day window on each side: none of the instance's events falls inside it until the
        // test moves one.
        db.updateTimespan(APP_ID, "1-DAYS", "1-DAYS");
        Activity list = eventList();
        Button reload = list.findViewById(R.id.reload);
        ListView events = list.findViewById(R.id.lvEvents);
        settle();
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals("No events are linked to your profile.", reload.getText().toString());

        // Moving event 12 to today puts it inside the window, and the reload tap fetches the list
        // again.
        instance.event(12).put("days_from_today", 0);
        reload.performClick();
        settle();
        assertEquals(View.GONE, reload.getVisibility());
        // Once there are rows to show, the reload button is hidden again.
        assertEquals(List.of(12), eventIds(events));

        instance.event(13).put("days_from_today", -1);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swiperefresh);
        // SwipeRefreshLayout keeps its refresh listener in the private mListener field. Calling
        // that listener runs the same refresh that a swipe gesture runs.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        // Event 13, moved to one day ago, now falls inside the one-day window too.
        assertEquals(List.of(12, 13), eventIds(events));

        // A secret the instance refuses, and later no instance at all, each give a new list the
        // same network message.
        configure(APP_ID, "another-secret");
        Button badAnswer = eventList().findViewById(R.id.reload);
        settle();
        assertEquals(View.VISIBLE, badAnswer.getVisibility());
        assertEquals("No network. Tap to reload.", badAnswer.getText().toString());

        instance.stop();
        Button noAnswer = eventList().findViewById(R.id.reload);
        settle();
        assertEquals(View.VISIBLE, noAnswer.getVisibility());
        assertEquals("No network. Tap to reload.", noAnswer.getText().toString());
    }

    @Test
    public void theButtonsOpenSettingsAndThePrivacyPage() throws Exception {
        configure(APP_ID, APP_SECRET);
        Activity list = eventList();
        // The buttons are found by their shown text, as click() finds them.
        click(list, "Settings");
        assertEquals(settings.class.getName(), started().getComponent().getClassName());
        click(list, "Privacy");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://ticketing.example/protection-des-donnees/"), browser.getData());
    }

    @Test
    public void withoutAConfigurationItOpensTheConfigurationScreen() {
        eventList();
        // With no configuration stored, the list starts the configuration screen at once.
        assertEquals(configScanner_activity.class.getName(), started().getComponent().getClassName());
    }
}
