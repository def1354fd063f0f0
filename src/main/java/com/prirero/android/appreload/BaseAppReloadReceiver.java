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
        return intent.hasExtra(AppReloadFilter.EXTRA_CHANGED_DOCUMENT);
    }

    /**
     * @return true when the reload intent carries in-app notification data
     */
    protected boolean isInAppNotificationFired(Intent intent) {
        return intent.hasExtra(AppReloadFilter.EXTRA_NOTIFICATION_DATA);
    }

    /**
     * @return the changed document the reload intent carries
     */
    @SuppressWarnings("unchecked")
    protected HashMap<String, Object> getChangedDocument(Intent intent) {
        return (HashMap<String, Object>) intent.getSerializableExtra(AppReloadFilter.EXTRA_CHANGED_DOCUMENT);
    }

    /**
     * @return the in-app notification data the reload intent carries
     */
    @SuppressWarnings("unchecked")
    protected HashMap<String, Object> getInAppNotificationData(Intent intent) {
        return (HashMap<String, Object>) intent.getSerializableExtra(AppReloadFilter.EXTRA_NOTIFICATION_DATA);
    }
}
