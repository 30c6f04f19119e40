package com.talberio.scanner.talberio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** The intent of the last activity that was started, or null. */
    protected Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the main looper, as the background requests answer, until the condition holds. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Stores a configuration for this instance, as a scanned code does. */
    protected DBAdapter configure(String appId, String appSecret) {
        DBAdapter db = new DBAdapter(app).open();
        db.updateConfig(appId, appSecret, "localhost");
        return db;
    }
}
