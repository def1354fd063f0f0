package com.prirero.android.appscripts.core.changetracker;

import com.prirero.android.appscripts.core.AsFunction;

/**
 * Keeps the scripts' listeners of tracked documents (e.g. "settings") and notifies them of changes.
 */
public class JsChangeTracker {

    private static final String TAG = JsChangeTracker.class.getSimpleName();

    private static final JsChangeTracker instance = new JsChangeTracker();

    public static JsChangeTracker getInstance() {
        return instance;
    }

    public String addJsListener(String docKey, AsFunction listener) {
        throw new UnsupportedOperationException();
    }

    public void removeJsListener(String listenerId) {
        throw new UnsupportedOperationException();
    }

    public void removeAllDocJsListeners(String docKey) {
        throw new UnsupportedOperationException();
    }

    public void removeAllListenersOnUnload() {
        throw new UnsupportedOperationException();
    }
}
