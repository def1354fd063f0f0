package com.prirero.android.appreload.receivers;

import android.content.Intent;

import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;

import java.util.HashMap;

/**
 * Handles every reload intent at once (the undelayed twin of DelayedAppReloadReceiver): a changed
 * document, in-app notification data with its type, or a plain reload.
 */
public abstract class AppReloadReceiver extends BaseAppReloadReceiver {

    public AppReloadReceiver() {
    }

    @Override
    public void handleReloadIntent(Intent intent) {
        if (isDocumentChanged(intent)) {
            onDocumentChanged(getChangedDocument(intent));
        } else if (isInAppNotificationFired(intent)) {
            onNotificationData(intent.getStringExtra(AppReloadFilter.EXTRA_NOTIFICATION_TYPE), getInAppNotificationData(intent));
        } else {
            onNotify();
        }
    }

    protected abstract void onDocumentChanged(HashMap<String, Object> changedDoc);

    protected abstract void onNotify();

    protected void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {
    }
}
