/*
 * Registers a Java AsFunction with JsChangeTracker as the listener of the settings document, then
 * writes that document into the active event's database. The listener must receive the new
 * properties. After removeJsListener, a further write must no longer reach it. writeSettings
 * creates the document on the first call and updates it, with the stored revision, on later calls.
 */
package com.prirero.android.appscripts.core.changetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.rhino.ScriptedEvent;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Scripts' listeners of a tracked document hear its changes in the active event's database, until removed.
 */
@RunWith(RobolectricTestRunner.class)
public class JsChangeTrackerTest {

    @Rule
    public final ScriptedEvent scriptedEvent = new ScriptedEvent();

    @Test
    public void listenersHearTheirDocumentUntilRemoved() throws Exception {
        // Listener calls may come from another thread, so a blocking queue hands their values over
        // to the test.
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        AsFunction listener = new AsFunction() {
            @Override
            public Object call(Object... params) {
                // The first argument is the changed document's properties; only its lang value is
                // kept.
                heard.add(((Map<?, ?>) params[0]).get("lang"));
                return null;
            }
        };
        JsChangeTracker tracker = JsChangeTracker.getInstance();
        // addJsListener runs on a script event loop and returns the id used later to remove the
        // listener.
        String id = AsExecutor.getInstance().executeOnEventLoop(() -> tracker.addJsListener("settings", listener))
                .get(5, TimeUnit.SECONDS);

        writeSettings("fr");
        assertEquals("fr", heard.poll(5, TimeUnit.SECONDS));

        tracker.removeJsListener(id);
        writeSettings("de");
        // Half a second with nothing in the queue counts as not heard.
        assertNull(heard.poll(500, TimeUnit.MILLISECONDS));
    }

    private static void writeSettings(String lang) throws Exception {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        Map<String, Object> stored = event.getEventDatabase().getProperties(PrireRoEvent.SETTINGS_DOC_ID);
        Map<String, Object> settings = new HashMap<>(ImmutableMap.of("_id", PrireRoEvent.SETTINGS_DOC_ID,
                "fp_type", "settings", "lang", lang));
        // With no stored document the settings are created; otherwise the update must carry the
        // current _rev.
        if (stored == null) {
            event.getEventDatabase().create(settings);
        } else {
            settings.put("_rev", stored.get("_rev"));
            event.getEventDatabase().update(settings);
        }
    }
}
