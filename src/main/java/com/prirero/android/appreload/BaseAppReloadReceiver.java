package com.prirero.android.appreload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Root of the app-reload receivers: every reload broadcast goes to {@link #handleReloadIntent(Intent)}.
 */
public abstract class BaseAppReloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleReloadIntent(intent);
    }

    public abstract void handleReloadIntent(Intent intent);

    /**
     * @return true when the reload intent carries a changed document
     */
    protected boolean isDocumentChanged(Intent intent) {
        throw new UnsupportedOperationException();
    }

    /**
     * @return true when the reload intent carries in-app notification data
     */
    protected boolean isInAppNotificationFired(Intent intent) {
        throw new UnsupportedOperationException();
    }

    /**
     * @return the changed document the reload intent carries
     */
    protected HashMap<String, Object> getChangedDocument(Intent intent) {
        throw new UnsupportedOperationException();
    }

    /**
     * @return the in-app notification data the reload intent carries
     */
    protected HashMap<String, Object> getInAppNotificationData(Intent intent) {
        throw new UnsupportedOperationException();
    }
}
