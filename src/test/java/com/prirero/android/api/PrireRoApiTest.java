/*
 * Runs PrireRoApi.activate against a StandInServer seeded with one activation code. The first test
 * checks the event built from a known code, and the second checks the ActivationException raised
 * for an unknown one. A fresh server is started before each test and closed after it.
 */
package com.prirero.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prirero.android.StandInServer;
import com.prirero.android.models.PrireRoEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The activation client against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PrireRoApiTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The seed maps the code SUMMIT24 to the event id Summit2024.
        server = StandInServer.start("{\"codes\": {\"SUMMIT24\": \"Summit2024\"}}");
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void activationCodeResolvesToItsEvent() throws Exception {
        // The code is passed in lower case, yet the event keeps SUMMIT24, so a code matches
        // whatever its case.
        PrireRoEvent event = PrireRoApi.activate("summit24");

        assertEquals("Summit2024", event.getEventId());
        assertEquals("SUMMIT24", event.getActcode());
        assertEquals(server.getBaseUrl(), event.getNodeUrl());
        // The database URL joins the node URL, /couch/ and the lowercased event id.
        assertEquals(server.getBaseUrl() + "/couch/event_summit2024", event.getDbUrl());
        assertNotNull(event.getServerAuthKey());
        assertEquals("event_summit2024", PrireRoApi.getEventLocalDatabaseName(event));
    }

    @Test
    public void unknownCodeIsRefused() throws Exception {
        try {
            PrireRoApi.activate("NOSUCHCODE");
            fail("an unknown code activated an event");
        } catch (PrireRoApi.ActivationException e) {
            // An unknown code must fail with HTTP 404 and be flagged as an unknown code.
            assertEquals(404, e.getHttpCode());
            assertTrue(e.isUnknownCode());
        }
    }
}
