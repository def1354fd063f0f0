/*
 * Mirrors one event database into app state. watch() swaps the single static watcher, clears the
 * app's nav map, scans every document to refill it, and sets the activated person from the event's
 * pid. After that, changed() handles each database change through the same keepNav step as the
 * scan. It refreshes the activated person when the pax document changes, queues a require-cache
 * clean on the app-scripts worker when the scripts document changes, and broadcasts every change
 * as a reload. watch() is synchronized, so swaps cannot interleave.
 */
package com.prirero.android.appreload;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.functions.NativeCallFunction;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the active event's database: keeps the app's navs (fp_type "nav") and its activated person (the pax
 * document of its pid), drops the scripts' require cache when the app scripts document changes, and broadcasts a
 * reload for every changed document (AppReloadFilter.broadcastDocumentChanged).
 */
public class EventChangesBroadcaster implements Database.ChangeListener {

    private static final String TAG = EventChangesBroadcaster.class.getSimpleName();

    public static final String FP_TYPE_NAV = "nav";

    /**
     * The watcher that is listening now, or null when no event is watched; only watch() replaces
     * it.
     */
    private static EventChangesBroadcaster current;

    private final PrireRoApplication app;
    private final Database database;
    private final String pid;

    private EventChangesBroadcaster(PrireRoApplication app, Database database, String pid) {
        this.app = app;
        this.database = database;
        this.pid = pid;
    }

    /**
     * Stops watching the former event, reads the navs and the activated person of {@code event} (none for null) and
     * watches its database.
     */
    public static synchronized void watch(PrireRoApplication app, PrireRoEvent event) {
        // Detaching first stops the former event's changes from writing into the nav map that is
        // about to be rebuilt.
        if (current != null) {
            current.database.removeChangeListener(current);
            current = null;
        }
        // The navs are cleared even when event is null, so having no event leaves an empty map.
        app.getAllNavs().clear();
        if (event == null) {
            return;
        }
        // The listener goes on before the scan, so a change that lands during the scan still
        // passes through keepNav.
        current = new EventChangesBroadcaster(app, event.getEventDatabase().getDatabase(), event.getPid());
        current.database.addChangeListener(current);
        if (event.getPid() != null) {
            NativeCallFunction.setActivatedPerson(event.getPid());
        }
        try {
            Query allDocs = current.database.createAllDocumentsQuery();
            // Prefetch loads each row's properties with the query, so getDocumentProperties has
            // them ready for keepNav.
            allDocs.setPrefetch(true);
            QueryEnumerator rows = allDocs.run();
            for (QueryRow row : rows) {
                current.keepNav(row.getDocumentId(), row.getDocumentProperties());
            }
        } catch (CouchbaseLiteException e) {
            PrireRoLog.e(TAG, "Unable to read the navs of " + event.getEventId(), e);
        }
    }

    @Override
    public void changed(Database.ChangeEvent event) {
        for (DocumentChange change : event.getChanges()) {
            String id = change.getDocumentId();
            Document document = database.getExistingDocument(id);
            Map<String, Object> properties;
            // A missing or deleted document becomes a tombstone {_id, _deleted: true}: keepNav
            // then drops it from the navs, and reload receivers still learn which id went away.
            if (document == null || document.isDeleted()) {
                properties = new HashMap<>();
                properties.put("_id", id);
                properties.put("_deleted", true);
            } else {
                properties = document.getProperties();
            }
            keepNav(id, properties);
            if (id.equals(pid)) {
                NativeCallFunction.setActivatedPerson(pid);
            }
            if (AppScripts.APP_SCRIPTS_DOC_ID.equals(id)) {
                AsExecutor executor = AsExecutor.getInstance();
                executor.executeAppScriptsWorker(executor::cleanJsScriptsCache);
            }
            AppReloadFilter.broadcastDocumentChanged(app, properties);
        }
    }

    /**
     * Puts or replaces the entry when fp_type is "nav" and removes it otherwise, so a document
     * that stops being a nav, or is deleted, leaves the map.
     */
    private void keepNav(String id, Map<String, Object> properties) {
        if (properties != null && FP_TYPE_NAV.equals(properties.get("fp_type"))) {
            app.getAllNavs().put(id, properties);
        } else {
            app.getAllNavs().remove(id);
        }
    }
}
