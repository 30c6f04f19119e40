/*
 * Drives the ticket check screen on a PL-40L model. It configures the app, opens the first event
 * and its first door through the list and details screens, then feeds codes in by the device's
 * scan broadcast. Each scan is followed by settle(), so the assertions read the result only after
 * the background check has answered. The tests compare the status text, the result view's
 * background colour and the instance's ticket_scanned counter for event 12.
 */
package com.talberio.scanner.talberio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CaptureTest extends AppTest {
    /**
     * The exact ColorDrawable colours that the result view's background is expected to hold after
     * an accepted and after a refused ticket.
     */
    static final int GREEN = 0xB000CC00, RED = 0xB0CC0000;

    /**
     * A ticket code for a door: the door id on 6 digits, a 16-character IV, then the ticket's
     * fixed-width fields encrypted with the door key and Base64-encoded.
     */
    static String code(String door, String key, String ticket) throws Exception {
        // %-64s pads the fields to 64 characters, four 16-byte AES blocks, which NoPadding
        // requires. With an 8-digit ticket the fields take 57 characters, so 7 spaces follow.
        String fields = String.format("%-64s", ticket + "R01" + " 12" + "  34" + "261220" + "         "
                + "RS" + "NO" + "     " + "ADULT" + "        " + "A1");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        // The key's ISO-8859-1 bytes become the AES key, so a 16-character door key such as
        // main-door-key-07 gives a 128-bit key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.ISO_8859_1), "AES"));
        return door + "0123456789abcdef" + Base64.getEncoder().encodeToString(cipher.doFinal(fields.getBytes(StandardCharsets.ISO_8859_1)));
    }

    /** The ticket check of the Spring concert's main entrance, opened from its event on a PL-40L. */
    private Activity mainEntrance() throws Exception {
        ShadowBuild.setModel("PL-40L");
        configure(APP_ID, APP_SECRET);
        // openEvent(0) goes through the event list, taps its first row and returns the details
        // screen that the tap starts.
        ListView doors = openEvent(0).findViewById(R.id.lvDoors);
        // The doors arrive with the event's answer. Row 0 is the main entrance (door 7) and row 1
        // is the side entrance (door 8).
        await(() -> doors.getChildCount() == 2);
        doors.getChildAt(0).findViewById(R.id.door_item).performClick();
        // The door tap starts the check screen as part of the click, so started() needs no waiting
        // here.
        return start(started());
    }

    /** Scans the code with the device, and waits until every check that it started has shown its result. */
    private void scan(String code) throws Exception {
        byte[] read = code.getBytes(StandardCharsets.ISO_8859_1);
        // The code travels as bytes together with their count, in the broadcast a scanner device
        // sends.
        app.sendBroadcast(new Intent("scan.rcv.message").putExtra("barocode", read).putExtra("length", read.length));
        settle();
    }

    private static int background(Activity screen) {
        // The result view's background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) screen.findViewById(R.id.resultView).getBackground()).getColor();
    }

    @Test
    public void aValidTicketTurnsTheScreenGreenWithItsSeat() throws Exception {
        Activity screen = mainEntrance();
        assertEquals("Spring concert", text(screen, R.id.tv_event_name));
        assertEquals("Main entrance", text(screen, R.id.tv_door_name));
        scan(code("000007", "main-door-key-07", "10000001"));
        assertEquals("Valid ticket", text(screen, R.id.status_text_view));
        assertEquals(GREEN, background(screen));
        assertEquals("Row : 12 - Seat : 34", text(screen, R.id.seat_details_text_view));
        assertEquals("Tarif : ADULT", text(screen, R.id.art_details_text_view));
        assertEquals("Category : A1", text(screen, R.id.cat_details_text_view));
        // One valid scan raises event 12's scanned counter on the instance from 0 to 1.
        assertEquals(1, instance.event(12).getInt("ticket_scanned"));
    }

    @Test
    public void shortCodesAndOtherDoorsAndUsedOrUnknownTicketsGetTheirResult() throws Exception {
        Activity screen = mainEntrance();
        // Each red result follows a green one.
        String[][] codesAndResults = {
                {code("000007", "main-door-key-07", "10000002"), "Valid ticket"},
                {code("000008", "side-door-key-08", "10000001"), "Wrong door"},
                {"T-5551", "Valid ticket"},
                {"000007" + "0123456789abcdef" + Base64.getEncoder().encodeToString(new byte[20]), "Wrong code"},
                {"T-5551", "Valid ticket"},
                {code("000007", "main-door-key-07", "10000002"), "Ticket already used"},
                {"T-0000", "Unknown ticket"},
                {"T-6001", "Ticket for another event"}};
        // The codes run in order and share the instance's state. Ticket 10000002 is valid the
        // first time and already used the second. A code for door 000008 is refused at door
        // 000007. Twenty bytes are not a whole number of 16-byte AES blocks, and that code gives
        // Wrong code.
        for (String[] codeAndResult : codesAndResults) {
            scan(codeAndResult[0]);
            assertEquals(codeAndResult[1], text(screen, R.id.status_text_view));
            assertEquals(codeAndResult[1].equals("Valid ticket") ? GREEN : RED, background(screen));
        }
        // After the last result, which is red, the seat line is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.seat_details_text_view).getVisibility());
        // Three scans were valid, 10000002 once and T-5551 twice, so the counter reads 3.
        assertEquals(3, instance.event(12).getInt("ticket_scanned"));
    }

    @Test
    public void aCheckThatCannotBeSignedTurnsTheScreenRed() throws Exception {
        ShadowBuild.setModel("PL-40L");
        // The intent names the door, the app and the instance but carries no app_secret. A code
        // that passes at the main entrance still turns the screen red.
        Activity screen = start(new Intent(app, caribe_capture.class).putExtra("door_id", "7")
                .putExtra("app_id", APP_ID).putExtra("app_instance", "localhost"));
        scan("T-5551");
        assertEquals(RED, background(screen));
    }

    @Test
    public void onAnotherModelTheScreenPausesAndResumes() {
        ShadowBuild.setModel("Pixel");
        // Only checks that creating, pausing and resuming the check screen throws nothing, on a
        // model other than PL-40L and with no extras at all.
        Robolectric.buildActivity(caribe_capture.class, new Intent(app, caribe_capture.class)).setup().pause().resume().pause();
    }
}
