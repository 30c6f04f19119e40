package com.talberio.scanner.talberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void firstStartOpensTheConfigurationScreen() {
        launch();
        Activity screen = start(started());
        assertTrue(screen instanceof configScanner_activity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scan_config_btn).getVisibility());
    }
}
