/*
 * Checks DBAdapter's door and ticket tables. An insert returns a positive row id, or -1 when the
 * id already exists, and a delete reports whether any row was removed.
 */
package com.talberio.scanner.talberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    @Test
    public void doorAndTicketRows() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        assertTrue(db.insertDoor("7", "main-door-key-07", "Main entrance", "12") > 0);
        // Door id 7 already exists, so a second insert returns -1 even though its other fields
        // differ.
        assertEquals(-1, db.insertDoor("7", "side-door-key-08", "Side entrance", "12"));

        assertTrue(db.insertTicket("10000001", "vendor", "7", "2026-12-20 20:00", 1, 1, 1) > 0);
        assertEquals(-1, db.insertTicket("10000001", "vendor", "7", "2026-12-20 20:01", 2, 1, 0));
        assertTrue(db.insertTicket("10000002", "vendor", "7", "2026-12-20 20:02", 1, 1, 1) > 0);
        assertTrue(db.insertTicket("10000003", "vendor", "8", "2026-12-20 20:03", 1, 1, 1) > 0);

        // 10000001 is gone after the first delete, so the second finds nothing. Deleting door 7's
        // tickets then removes only 10000002, which leaves 10000003 of door 8 for the last delete.
        assertTrue(db.deleteTicket("10000001"));
        assertFalse(db.deleteTicket("10000001"));
        assertTrue(db.deleteAllTickets4door("7"));
        assertFalse(db.deleteAllTickets4door("7"));
        assertTrue(db.deleteTicket("10000003"));
    }
}
