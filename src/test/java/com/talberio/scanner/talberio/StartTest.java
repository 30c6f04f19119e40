/*
 * Tests what the splash screen does on launch. It requests the camera permission and, with no
 * configuration stored, opens the configuration screen. With a stored configuration it checks it
 * against the instance: an accepted one opens the event list, a refused one opens the
 * configuration screen, and no answer shows a reload button that checks again.
 */
package com.talberio.scanner.talberio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

import ticketing.Instance;

public class StartTest extends AppTest {

    @Test
    public void firstStartOpensTheConfigurationScreen() {
        Activity splash = launch();
        assertTrue(splash instanceof splash_screen);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        Activity screen = start(started());
        assertTrue(screen instanceof configScanner_activity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scan_config_btn).getVisibility());
    }

    @Test
    public void aValidConfigurationOpensTheEventList() throws Exception {
        configure(APP_ID, APP_SECRET);
        launch();
        assertEquals(event_list.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void anInvalidConfigurationOpensTheConfigurationScreen() throws Exception {
        configure(APP_ID, "another-secret");
        launch();
        assertEquals(configScanner_activity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void noAnswerShowsReloadWhichChecksAgain() throws Exception {
        configure(APP_ID, APP_SECRET);
        instance.stop();
        Activity splash = launch();
        View reload = splash.findViewById(R.id.reload);
        await(() -> reload.getVisibility() == View.VISIBLE);
        assertNull(started());

        // The field is replaced so that stopInstance() stops the new instance after the test.
        instance = Instance.start();
        // The reload tap repeats the check, this time against the restarted instance.
        reload.performClick();
        Intent next = awaitStarted();
        assertEquals(event_list.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aConfigurationThatCannotBeSignedShowsReload() throws Exception {
        configure(APP_ID, "");
        View reload = launch().findViewById(R.id.reload);
        await(() -> reload.getVisibility() == View.VISIBLE);
        // With an empty secret stored, the splash screen shows reload and starts nothing.
        assertNull(started());
    }
}
