package com.prirero.android.appreload;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.utils.ReloadTriggers;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches the local reload broadcasts of the given reload triggers: one action per trigger. A
 * trigger names an fp_type or a document id of the event database; a changed document is broadcast
 * under both.
 */
public class AppReloadFilter extends IntentFilter {

    /**
     * Prefix of every reload broadcast action; the trigger name follows it.
     */
    public static final String ACTION_PREFIX = "com.prirero.android.appreload#";

    /**
     * Extra of a reload broadcast: the changed document (a HashMap of its properties).
     */
    public static final String EXTRA_CHANGED_DOCUMENT = "changed_document";

    /**
     * Extras of a reload broadcast for an in-app notification: its data (a HashMap) and type.
     */
    public static final String EXTRA_NOTIFICATION_DATA = "notification_data";
    public static final String EXTRA_NOTIFICATION_TYPE = "notification_type";

    /**
     * @param reloadTriggers the triggers to listen for; null listens for none
     */
    public AppReloadFilter(ReloadTriggers reloadTriggers) {
        super();
        if (reloadTriggers != null) {
            for (String trigger : reloadTriggers) {
                if (trigger != null && !hasAction(getAction(trigger))) {
                    addAction(getAction(trigger));
                }
            }
        }
    }

    /**
     * @return the broadcast action of one reload trigger
     */
    public static String getAction(String trigger) {
        return ACTION_PREFIX + trigger;
    }

    /**
     * Broadcasts a changed event document to the receivers of the triggers it matches: its
     * fp_type and its id.
     *
     * @param document the document's properties; a deleted one has only "_id" and "_deleted"
     */
    public static void broadcastDocumentChanged(Context context, Map<String, Object> document) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        HashMap<String, Object> changed = new HashMap<>(document);
        for (Object trigger : new Object[]{document.get("fp_type"), document.get("_id")}) {
            if (trigger instanceof String) {
                broadcastManager.sendBroadcast(new Intent(getAction((String) trigger))
                        .putExtra(EXTRA_CHANGED_DOCUMENT, changed));
            }
        }
    }

    /**
     * Broadcasts an in-app notification to the receivers of the trigger of its name, with its data.
     */
    public static void broadcastInAppNotification(Context context, String name, Map<String, Object> data) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(getAction(name))
                .putExtra(EXTRA_NOTIFICATION_TYPE, name)
                .putExtra(EXTRA_NOTIFICATION_DATA, data == null ? new HashMap<String, Object>() : new HashMap<>(data)));
    }
}
