package com.prirero.android.models.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.StandInServer;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.rhino.ScriptedEvent;
import com.prirero.android.models.DataSource;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each source type's loader, as SourceLoader.forDataSource picks it, on data the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceLoadersTest {

    /**
     * JUnit makes a new rule for each test, so scripts written through it in one test are not seen
     * by another.
     */
    @Rule
    public final ScriptedEvent event = new ScriptedEvent();

    /**
     * Turns every single quote into a double quote so JSON can be written in Java strings without
     * escapes, e.g. {'type':'enum'} becomes {"type":"enum"}. Because of this, a value in the test
     * JSON can never contain an apostrophe.
     */
    static DataSource ds(String json) throws Exception {
        return ObjectMapperFactory.getObjectMapper().readValue(json.replace('\'', '"'), DataSource.class);
    }

    /**
     * Loads the source as rows, waiting on the main looper up to 5 s; an error is returned as the result.
     */
    static Object rows(SourceLoader loader) throws InterruptedException {
        // Null means no result yet. A loader that delivered null as its rows would look the same
        // as a timeout.
        AtomicReference<Object> result = new AtomicReference<>();
        loader.loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> source) {
                result.set(source);
            }

            @Override
            public void handleError(Throwable throwable) {
                // The error is stored as the result instead of being thrown, so callers tell
                // failure apart with instanceof Throwable.
                result.set(throwable);
            }
        });
        // Gives null if neither callback fired within the wait.
        return await(result);
    }

    /**
     * Same pattern as rows, but loadTypedSource converts the loaded data to T as described by the
     * TypeReference.
     */
    static <T> Object typed(SourceLoader loader, TypeReference<T> type) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        loader.loadTypedSource(type, new TypedSourceConsumer<T>() {
            @Override
            public void onTypedSourceLoaded(T source) {
                result.set(source);
            }

            @Override
            protected void onError(Throwable throwable) {
                // An error is stored like a result here too, so typed also returns a Throwable on
                // failure.
                result.set(throwable);
            }
        });
        return await(result);
    }

    /**
     * Blocks the test thread until one of the consumer callbacks has set the result, or gives up.
     */
    public static Object await(AtomicReference<Object> result) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep, so roughly 5 s, ending early as soon as a
        // value is set.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            // Runs tasks queued on the Robolectric main looper, so callbacks posted there are
            // delivered while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void javaScriptSourceRunsItsScriptWithItsParams() throws Throwable {
        // Nesting "ds" then "rooms" is what js_path 'ds/rooms' points at. The script calls done
        // with rows of {value: ...}, and the test expects the bare value map back.
        event.writeScripts(ImmutableMap.of("ds", ImmutableMap.of("rooms",
                "function(ctx, params, done) { done(null, {rows: [{value: {name: params.prefix + 'A'}}]}); }")));
        SourceLoader loader = SourceLoader.forDataSource(ds("{'type':'javascript','js_path':'ds/rooms','params':{'prefix':'Room '}}"), "nav1");
        assertTrue(loader instanceof JavaScriptSourceLoader);
        // The expected text comes from params.prefix 'Room ' plus 'A', giving "Room A".
        assertEquals("Room A", ((List<Map<String, Object>>) rows(loader)).get(0).get("name").toString());
    }

    @Test
    public void enumSourceListsItsValues() throws Exception {
        SourceLoader loader = SourceLoader.forDataSource(ds("{'type':'enum','params':{'values':[{'name':'a'},{'name':'b'}]}}"), "nav1");
        // Two entries in params.values give two rows.
        assertEquals(2, ((List<?>) rows(loader)).size());
        // The same enum read as a typed list of maps: index 1 is the second value, whose name is
        // "b".
        assertEquals("b", ((List<Map<String, Object>>) typed(loader, new TypeReference<List<Map<String, Object>>>() {})).get(1).get("name"));
        // An enum with no params gives an error instead of an empty list.
        assertTrue(rows(SourceLoader.forDataSource(ds("{'type':'enum'}"), "nav1")) instanceof Throwable);
    }

    @Test
    public void couchSourceQueriesAViewOrReadsDocuments() throws Exception {
        // Documents go into the active event's database, which is where the couch loader reads
        // them.
        PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
        db.create(ImmutableMap.of("_id", "s1", "fp_type", "session", "title", "Keynote", "day", 1));
        db.create(ImmutableMap.of("_id", "s2", "fp_type", "session", "title", "Lunch", "day", 2));
        // The design document app defines view by_day, which keys each session by its day and
        // emits only its title.
        db.create(ImmutableMap.of("_id", "_design/app", "views", ImmutableMap.of("by_day", ImmutableMap.of("map",
                "function(doc) { if (doc.fp_type == 'session') emit(doc.day, {title: doc.title}); }"))));
        // Key 2 matches only s2, so the single row is its emitted value {title: Lunch}.
        assertEquals(Arrays.asList(ImmutableMap.of("title", "Lunch")),
                rows(SourceLoader.forDataSource(ds("{'type':'couch','params':{'view':'app/by_day','key':2}}"), "nav1")));
        // Ids s2, none and s1 give two documents. The missing id is dropped and the rest keep the
        // asked order, s2 before s1.
        List<?> docs = (List<?>) rows(SourceLoader.forDataSource(ds("{'type':'couch','params':{'ids':['s2','none','s1']}}"), "nav1"));
        assertEquals(Arrays.asList("Lunch", "Keynote"), Arrays.asList(((Map<?, ?>) docs.get(0)).get("title"), ((Map<?, ?>) docs.get(1)).get("title")));
        // A single id read as a typed map gives that whole document.
        Map<?, ?> doc = (Map<?, ?>) typed(SourceLoader.forDataSource(ds("{'type':'couch','params':{'id':'s1'}}"), "nav1"), new TypeReference<Map<String, Object>>() {});
        assertEquals("Keynote", doc.get("title"));
        // A view name that the design document lacks gives an error.
        assertTrue(rows(SourceLoader.forDataSource(ds("{'type':'couch','params':{'view':'app/none'}}"), "nav1")) instanceof Throwable);
    }

    @Test
    public void urlSourceFetchesItsRenderedUrl() throws Exception {
        // The seed holds event Ev7 with one document "rooms" whose rows wrap a value map.
        // try-with-resources stops the server after the test.
        try (StandInServer server = StandInServer.start("{\"events\": {\"Ev7\": {\"docs\": [{\"_id\": \"rooms\", \"rows\": [{\"value\": {\"name\": \"Hall\"}}]}]}}}")) {
            // The url template is rendered with base and eid. With eid "ev7", it resolves to
            // <base>/couch/event_ev7/rooms.
            SourceLoader loader = SourceLoader.forDataSource(ds("{'type':'url','params':{'url':'{{base}}/couch/event_{{eid}}/rooms'}}"),
                    ImmutableMap.of("base", server.getBaseUrl()), "nav1").withAdditionalRenderMapping(ImmutableMap.of("base", server.getBaseUrl(), "eid", "ev7"));
            // Rows come back unwrapped to their value maps, as with the javascript source.
            assertEquals(Arrays.asList(ImmutableMap.of("name", "Hall")), rows(loader));
            // A document id the server does not hold gives an error.
            assertTrue(rows(SourceLoader.forDataSource(ds("{'type':'url','params':{'url':'" + server.getBaseUrl() + "/couch/event_ev7/none'}}"), "nav1")) instanceof Throwable);
        }
    }
}
