package com.prirero.android.appreload.receivers.delayed;

import java.util.HashMap;
import java.util.List;

/**
 * Delayed reload receiver that answers a plain reload and document changes alike with
 * {@link #onReloadTriggered()}.
 */
public abstract class SimpleDelayedAppReloadReceiver extends DelayedAppReloadReceiver {

    public SimpleDelayedAppReloadReceiver() {
        super();
    }

    protected abstract void onReloadTriggered();

    @Override
    protected void onNotify() {
        onReloadTriggered();
    }

    @Override
    protected void onDocumentChanged(List<HashMap<String, Object>> changedDocuments) {
        onReloadTriggered();
    }
}
