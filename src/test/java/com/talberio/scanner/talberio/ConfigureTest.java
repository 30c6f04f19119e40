/*
 * Covers the configuration screen that a first start opens from the splash screen. A configuration
 * code is JSON holding app_id, app_secret, app_instance and app_type. On a phone the code comes
 * back as the result of the scanner app's SCAN intent; on an EA502 it comes by broadcast. A stored
 * configuration opens the event list, while a refused or unreadable code leaves the screen showing
 * its message with the stored config still empty.
 */
package com.talberio.scanner.talberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class ConfigureTest extends AppTest {

    static String code(String secret, String instance, String type) throws Exception {
        return new JSONObject().put("app_id", APP_ID).put("app_secret", secret)
                .put("app_instance", instance).put("app_type", type).toString();
    }

    /** The configuration screen as a first start opens it, its scan button tapped. */
    private Activity scanWithPhone() {
        launch();
        // launch() runs the splash screen. started() passes over its camera permission request and
        // so reaches the configuration screen.
        Activity screen = start(started());
        screen.findViewById(R.id.scan_config_btn).performClick();
        Intent scan = started();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals("config", scan.getStringExtra("scan-mode"));
        return screen;
    }

    private void scanned(Activity screen, String code) {
        // Hands the screen the scan result as the scanner app returns it, with the code under
        // SCAN_RESULT.
        shadowOf(screen).receiveResult(new Intent("com.google.zxing.client.android.SCAN"), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code));
    }

    private void assertStored(String instanceName) throws Exception {
        // The event list start is awaited rather than read at once, because a background request
        // checks the code before the configuration is stored.
        assertEquals(event_list.class.getName(), awaitStarted().getComponent().getClassName());
        JSONObject config = new DBAdapter(app).open().getConfig();
        assertEquals(APP_ID, config.getString("app_id"));
        assertEquals(APP_SECRET, config.getString("app_secret"));
        assertEquals(instanceName, config.getString("app_instance"));
    }

    @Test
    public void aScannedCodeIsStoredAndOpensTheEventList() throws Exception {
        scanned(scanWithPhone(), code(APP_SECRET, "localhost", "v0"));
        assertStored("localhost");
    }

    @Test
    public void anotherTypeIsCheckedAndStoredAtTheAppInstance() throws Exception {
        scanned(scanWithPhone(), code(APP_SECRET, "elsewhere.example", "v1"));
        // For type v1 the test expects the stored instance to be app-instance.example, not the
        // elsewhere.example that the code carries.
        assertStored("app-instance.example");
    }

    /** Scans the code with the phone and checks that the screen stays with its message and stores nothing. */
    private void assertShowsTheMessage(String code) throws Exception {
        Activity screen = scanWithPhone();
        View message = screen.findViewById(R.id.configScanResult);
        scanned(screen, code);
        await(() -> message.getVisibility() == View.VISIBLE);
        // getConfig() reports a configuration that was never stored through its empty flag.
        assertEquals(true, new DBAdapter(app).open().getConfig().getBoolean("empty"));
    }

    @Test
    public void aCodeThatIsNotJsonOrIsRefusedShowsTheMessage() throws Exception {
        // Each code gets its own screen within the one test. None of them stores a configuration,
        // so each run starts from the same empty database.
        for (String code : new String[]{"not a configuration", code("another-secret", "localhost", "v0"),
                code("another-secret", "localhost", "v1")}) {
            assertShowsTheMessage(code);
        }
    }

    @Test
    public void aV0CodeThatTheInstanceDoesNotAnswerShowsTheMessage() throws Exception {
        instance.stop();
        assertShowsTheMessage(code(APP_SECRET, "localhost", "v0"));
    }

    @Test
    public void withoutAScannerAppTheScanButtonStartsNothing() {
        launch();
        Activity screen = start(started());
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no installed activity resolves. The SCAN intent therefore cannot start, and the
        // screen has to carry on without it.
        shadowOf(app).checkActivities(true);
        screen.findViewById(R.id.scan_config_btn).performClick();
        assertNull(started());
    }

    @Test
    public void aScannerDeviceBringsTheCodeByBroadcast() throws Exception {
        ShadowBuild.setModel("EA502");
        launch();
        start(started());
        app.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA")
                .putExtra("barcode_string", code(APP_SECRET, "localhost", "v0")));
        assertStored("localhost");
    }
}
