package com.prirero.android.appscripts.core.changetracker;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.DocumentChange;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.models.PrireRoEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the scripts' listeners of tracked documents (e.g. "settings") and notifies them of changes: while it has
 * listeners it follows the active event's database, and a change of a document whose id is a listener's key
 * triggers that listener, on its event loop, with the document's new properties (null once deleted).
 */
public class JsChangeTracker {

    private static final String TAG = JsChangeTracker.class.getSimpleName();

    private static final JsChangeTracker instance = new JsChangeTracker();

    private final Map<String, AsChangesListenerFunction> listeners = new ConcurrentHashMap<>();

    private final Database.ChangeListener changeListener = this::onDatabaseChanged;

    private Database trackedDatabase;

    public static JsChangeTracker getInstance() {
        return instance;
    }

    /**
     * Must be called on an event loop (the listener runs on it).
     *
     * @return the listener's id
     */
    public synchronized String addJsListener(String docKey, AsFunction listener) {
        AsChangesListenerFunction changesListener = JsEngine.getInstance().toChangesListener(listener, docKey);
        listeners.put(changesListener.getId(), changesListener);
        if (trackedDatabase == null) {
            PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
            if (event != null) {
                trackedDatabase = event.getEventDatabase().getDatabase();
                trackedDatabase.addChangeListener(changeListener);
            }
        }
        return changesListener.getId();
    }

    public synchronized void removeJsListener(String listenerId) {
        listeners.remove(listenerId);
        stopTrackingWhenIdle();
    }

    public synchronized void removeAllDocJsListeners(String docKey) {
        listeners.values().removeIf(listener -> listener.getName().equals(docKey));
        stopTrackingWhenIdle();
    }

    public synchronized void removeAllListenersOnUnload() {
        listeners.clear();
        stopTrackingWhenIdle();
    }

    private void stopTrackingWhenIdle() {
        if (listeners.isEmpty() && trackedDatabase != null) {
            trackedDatabase.removeChangeListener(changeListener);
            trackedDatabase = null;
        }
    }

    private void onDatabaseChanged(Database.ChangeEvent event) {
        for (DocumentChange change : event.getChanges()) {
            for (AsChangesListenerFunction listener : listeners.values()) {
                if (listener.getName().equals(change.getDocumentId())) {
                    Document document = event.getSource().getExistingDocument(change.getDocumentId());
                    listener.trigger(document == null ? null : document.getProperties());
                }
            }
        }
    }
}
