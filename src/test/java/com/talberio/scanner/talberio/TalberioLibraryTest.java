/*
 * Checks that updateConfig returns the instance's verdict on the app credentials, "valid" or
 * "invalid", and "Connection error" once the instance has stopped.
 */
package com.talberio.scanner.talberio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TalberioLibraryTest extends AppTest {

    @Test
    public void updateConfigAsksTheInstance() {
        assertEquals("valid", talberio_library.updateConfig(APP_ID, APP_SECRET, "localhost"));
        assertEquals("invalid", talberio_library.updateConfig(APP_ID, "another-secret", "localhost"));
        instance.stop();
        assertEquals("Connection error", talberio_library.updateConfig(APP_ID, APP_SECRET, "localhost"));
    }
}
