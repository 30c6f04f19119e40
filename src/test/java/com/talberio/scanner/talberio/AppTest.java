package com.talberio.scanner.talberio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import ticketing.Instance;

/**
 * Runs the app's screens as the manifest joins them, against the ticketing-instance stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The app known to the stand-in's instance.json. */
    static final String APP_ID = "scanner-1", APP_SECRET = "app-secret-1";

    protected Instance instance;
    protected Application app;

    @Before
    public void startInstance() throws Exception {
        app = RuntimeEnvironment.getApplication();
        instance = Instance.start();
    }

    @After
    public void stopInstance() {
        instance.stop();
    }

    /** The launcher activity that the manifest names, started as a user starts it. */
    protected Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the next activity that was started, or null; permission requests are passed over. */
    protected Intent started() {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Runs the main looper, two seconds of its clock at a time, as the background requests answer,
     * until the condition holds.
     */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until every background request started so far has answered and its result has shown. */
    protected void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] answered = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> answered[0] = true);
        await(() -> answered[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the next activity that the app starts, once it starts one. */
    protected Intent awaitStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = started()) != null);
        return next[0];
    }

    /** Clicks the shown view that has this text, as a user taps it. */
    protected static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view with text " + text, found.size() > 0);
        found.get(0).performClick();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The event list's rows once they have come from the instance. */
    protected ListView awaitEvents(Activity list) throws InterruptedException {
        ListView events = list.findViewById(R.id.lvEvents);
        await(() -> events.getChildCount() > 0);
        return events;
    }

    /** Opens the event at that row of the event list, as a tap on it does. */
    protected Activity openEvent(int row) throws InterruptedException {
        awaitEvents(start(new Intent(app, event_list.class))).getChildAt(row).findViewById(R.id.event_item).performClick();
        return start(awaitStarted());
    }

    /** Stores a configuration for this instance, as a scanned code does. */
    protected DBAdapter configure(String appId, String appSecret) {
        DBAdapter db = new DBAdapter(app).open();
        db.updateConfig(appId, appSecret, "localhost");
        return db;
    }
}
