/*
 * Seeds a StandInServer with one event holding two documents, pulls them into the local database
 * through ServiceManager's event replication, and reads them back through PrireRoDatabase.get,
 * once as a plain map and once as an ActivatedPerson. A second test creates an AnnotationsDocument
 * in a local database, updates it, and checks its revision and its stored properties.
 */
package com.prirero.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prirero.android.Replications;
import com.prirero.android.StandInServer;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.services.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.util.Map;

/**
 * Reading an event's pulled documents through Jackson, and storing one as the annotations screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class PrireRoDatabaseTest {

    /**
     * The code FAIR activates the event Fair, whose docs are the nav_home and p1 documents the
     * pull must bring in.
     */
    private static final String SEED = "{\"codes\": {\"FAIR\": \"Fair\"}, \"events\": {\"Fair\": {\"docs\": ["
            + "{\"_id\": \"nav_home\", \"fp_type\": \"nav\", \"type\": \"blocks\", \"title\": \"Home\"},"
            + "{\"_id\": \"p1\", \"fp_type\": \"pax\", \"name\": \"Ada\"}]}}}";

    @Test
    public void getReadsAPulledDocument() throws Exception {
        PrireRoDatabase db;
        // The server is closed as soon as the pull is done, so the reads below use only the local
        // database.
        try (StandInServer server = StandInServer.start(SEED)) {
            PrireRoEvent event = PrireRoApi.activate("FAIR");
            db = event.getEventDatabase();
            ServiceManager.getInstance().startEventReplication(event);
            // Replication runs in the background, so the test waits until both seeded documents
            // are stored locally.
            Replications.await(() -> db.getDatabase().getDocumentCount() == 2, "the pull");
            ServiceManager.getInstance().stopEventReplication();
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> nav = db.get(Map.class, "nav_home");
        assertEquals("Home", nav.get("title"));
        ActivatedPerson person = db.get(ActivatedPerson.class, "p1");
        assertEquals("p1", person.getId());
        assertEquals("Ada", person.asMap().get("name"));
        // A missing id throws FileNotFoundException instead of returning null.
        try {
            db.get(Map.class, "absent");
            fail("a missing document was read");
        } catch (FileNotFoundException expected) {
            // as OneTimeReplicationFunction's check of pulled ids expects
        }
    }

    @Test
    public void createThenUpdateKeepTheRevision() throws Exception {
        PrireRoDatabase db = PrireRoDatabase.open("event_local");
        AnnotationsDocument annotations = new AnnotationsDocument();
        annotations.setParentDocId("doc1");

        // create gives the document an id and a revision, so it is no longer new.
        db.create(annotations);
        assertFalse(annotations.isNew());
        String firstRev = annotations.getRev();
        annotations.setParentDocId("doc2");
        db.update(annotations);

        assertNotEquals(firstRev, annotations.getRev());
        // After one create and one update, the revision's generation prefix is 2.
        assertTrue(annotations.getRev().startsWith("2-"));
        assertEquals("doc2", db.getProperties(annotations.getId()).get("parent_doc_id"));
    }
}
