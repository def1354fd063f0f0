/*
 * Stores an email account, an activated event and a landing event id in the account document. It
 * then restarts the application's manager and reads the document back synchronously to show that
 * all three are kept. The event is built from JSON with Jackson and, after the restart, is
 * compared by equals, by database URL and by server auth key.
 */
package com.prirero.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account document of the app database keeps the account, the events and the landing event.
 */
@RunWith(RobolectricTestRunner.class)
public class MeDocTest {

    @Test
    public void keepsAccountAndEventsAcrossAManagerRestart() throws Exception {
        PrireRoEvent event = ObjectMapperFactory.getObjectMapper().readValue("{\"eid\": \"Expo25\", \"actcode\": \"EXPO\","
                + " \"node_url\": \"http://127.0.0.1:1\", \"db_url\": \"http://127.0.0.1:1/couch/event_expo25\","
                + " \"auth_key\": \"k1\"}", PrireRoEvent.class);
        // The document starts without an account email.
        MeDoc fresh = MeDoc.get().blockingGet();
        assertNull(fresh.getAccountEmail());
        // The three stores are Completables chained in order and awaited before the restart.
        fresh.storeEmailAccount("ada@example.com", "t0k3n")
                .andThen(fresh.storeEvent(event))
                .andThen(fresh.storeLandingEvent("Expo25"))
                .blockingAwait();

        PrireRoApplication.getInstance().restartManager();

        // The synchronous read leaves the same instance as the cached document.
        MeDoc meDoc = MeDoc.getMeDocSync();
        assertSame(meDoc, MeDoc.getCachedMeDocument());
        assertEquals("ada@example.com", meDoc.getAccountEmail());
        assertEquals("t0k3n", meDoc.getAccountToken());
        assertEquals("Expo25", meDoc.getLandingEvent());
        // The event is looked up by activation code here and by event id below.
        PrireRoEvent kept = meDoc.getEvent("EXPO");
        assertEquals(event, kept);
        assertEquals(event.getDbUrl(), kept.getDbUrl());
        assertEquals("k1", kept.getServerAuthKey());
        assertEquals(kept, meDoc.getEventsByEventId("Expo25").get(0));
    }
}
