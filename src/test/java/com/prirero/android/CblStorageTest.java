/*
 * Writes eleven documents tagged fp_type probe, whose k values mix strings, numbers, booleans and
 * an array, then updates doc0 and reads it back. The view then emits each k, and the rows' key
 * order is compared as one string.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;

import com.couchbase.lite.Database;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Couchbase Lite on the tests' JVM storage (TestApp, JdbcStorageEngine): a document saved and read back, and a
 * JavaScript map view whose rows come in CouchDB key order.
 */
@RunWith(RobolectricTestRunner.class)
public class CblStorageTest {

    @Test
    public void savesReadsAndQueriesInKeyOrder() throws Exception {
        Database db = PrireRoApplication.getInstance().getManager().getDatabase("storage_test");
        Object[] keys = {"b", 10, "B", 2, "a", true, Arrays.asList("a", 1), "A", 2.5, false, "\u00e9"};
        for (int i = 0; i < keys.length; i++) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("k", keys[i]);
            properties.put("fp_type", "probe");
            db.getDocument("doc" + i).putProperties(properties);
        }
        // update adds a second revision on top of the one putProperties made, so the history holds
        // two while k stays b.
        db.getDocument("doc0").update(revision -> {
            revision.getProperties().put("n", 1);
            return true;
        });
        assertEquals("b", db.getExistingDocument("doc0").getProperty("k"));
        assertEquals(1, db.getExistingDocument("doc0").getProperty("n"));
        assertEquals(2, db.getExistingDocument("doc0").getRevisionHistory().size());

        View view = db.getView("probe/by_k");
        view.setMap(View.getCompiler().compileMap(
                "function(doc) { if (doc.fp_type == 'probe') emit(doc.k, null); }", "javascript"), "1");
        List<Object> order = new ArrayList<>();
        for (QueryRow row : view.createQuery().run()) {
            order.add(row.getKey());
        }
        // Expected order under the JSON collation: false, true, numbers by value, strings in ICU
        // root order with lowercase first and é after B, then the array last.
        assertEquals("[false, true, 2, 2.5, 10, a, A, b, B, \u00e9, [a, 1]]", order.toString());
    }
}
