package com.prirero.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.couchbase.lite.Database;
import com.couchbase.lite.replicator.Replication;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.Replications;
import com.prirero.android.StandInServer;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.models.PrireRoEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The event database's replications from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    /**
     * Code EXPO maps to event Expo25, which holds four documents. The full pull waits for all
     * four, while the id pull asks for only two of them.
     */
    private static final String SEED = "{\"codes\": {\"EXPO\": \"Expo25\"}, \"events\": {\"Expo25\": {\"docs\": ["
            + "{\"_id\": \"nav_home\", \"fp_type\": \"nav\", \"type\": \"blocks\"},"
            + "{\"_id\": \"settings\", \"fp_type\": \"settings\", \"timezone\": \"Europe/Paris\"},"
            + "{\"_id\": \"p1\", \"fp_type\": \"pax\", \"name\": \"Ada\"},"
            + "{\"_id\": \"p2\", \"fp_type\": \"pax\", \"name\": \"Alan\"}]}}}";

    private StandInServer server;
    private PrireRoEvent event;

    @Before
    public void activate() throws Exception {
        server = StandInServer.start(SEED);
        // Activation goes through the code EXPO, not the event id.
        event = PrireRoApi.activate("EXPO");
    }

    @After
    public void stop() {
        // Replication is stopped before the server is closed.
        ServiceManager.getInstance().stopEventReplication();
        server.close();
    }

    @Test
    public void eventDatabaseIsPulled() throws Exception {
        Replication pull = ServiceManager.getInstance().startEventReplication(event);

        Database local = event.getEventDatabase().getDatabase();
        // Polls until all four seeded documents are local.
        Replications.await(() -> local.getDocumentCount() == 4, "the 4 documents of the event");
        // The local name is "event_" followed by the event id in lower case, e.g. Expo25 gives
        // event_expo25.
        assertEquals("event_expo25", local.getName());
        assertNull(pull.getLastError());
        assertFalse(ServiceManager.getInstance().isSleeping());
    }

    @Test
    public void startDocsReplicationPullsExactlyTheIdsAsked() throws Exception {
        // startDocsReplication takes only ids, not an event, so the active event must be set
        // first.
        PrireRoApplication.getInstance().setActiveEvent(event);

        Replication pull = ServiceManager.getInstance().startDocsReplication(new HashSet<>(Arrays.asList("p2", "settings")));
        // Waits for this pull to end, so the counts below are final.
        Replications.awaitStopped(pull);

        Database local = event.getEventDatabase().getDatabase();
        assertNull(pull.getLastError());
        // Exactly two documents means nav_home and p1 were not pulled.
        assertEquals(2, local.getDocumentCount());
        assertNotNull(local.getExistingDocument("p2"));
        assertNotNull(local.getExistingDocument("settings"));
    }
}
