/*
 * Writes a filter setting twice into an event's settings database, restarts the Couchbase Lite
 * manager, and checks that the second value is read back, that an absent key reads as null, and
 * that the database exists under a name built from the lowercased event id.
 */
package com.prirero.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An event's settings database keeps what is put in it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyValueDbTest {

    @Test
    public void keepsAValue() throws Exception {
        PrireRoEvent event = new PrireRoEvent();
        event.setEventId("Expo25");
        event.getEventSettingsDb().put("filters", Collections.singletonMap("tracks", Arrays.asList(0, 2)));
        // The second put of the same key must replace the first, so only the list [1] is expected
        // below.
        event.getEventSettingsDb().put("filters", Collections.singletonMap("tracks", Arrays.asList(1)));

        // Restarting the manager makes the reads below go through a new manager, so they see only
        // what was stored.
        PrireRoApplication.getInstance().restartManager();

        KeyValueDb settings = event.getEventSettingsDb();
        assertEquals(Collections.singletonMap("tracks", Arrays.asList(1)), settings.get("filters", Map.class));
        assertNull(settings.get("absent", List.class));
        // The event id Expo25 gives the database name event_expo25_settings.
        assertNotNull(PrireRoApplication.getInstance().getManager().getExistingDatabase("event_expo25_settings"));
    }
}
