package com.talberio.scanner.talberio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/**
 * The README's start command: starts the launcher activity under Robolectric, with the stand-in
 * instance up, follows the screens it opens and prints the one it lands on. -Dconfig=<configuration
 * code> stores that configuration first, as a scan would. Not part of the test run.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        String code = System.getProperty("config");
        if (code != null) {
            JSONObject config = new JSONObject(code);
            DBAdapter db = new DBAdapter(app).open();
            db.updateConfig(config.getString("app_id"), config.getString("app_secret"), config.getString("app_instance"));
            db.close();
        }
        Activity screen = launch();
        for (int quiet = 0; quiet < 3; quiet++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = started();
            if (next != null && next.getComponent() != null) {
                screen = start(next);
                quiet = -1;
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
