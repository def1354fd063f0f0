package com.prirero.android.helpers;

import com.prirero.android.models.PrireRoEvent;

/**
 * Helpers on events.
 */
public final class EventHelper {
    private static final String TAG = EventHelper.class.getSimpleName();

    private EventHelper() {}

    /**
     * Calls back once the event (eid, activated as pid) is the active one.
     */
    public static void onActiveEvent(String eid, String pid, OnActiveEventCallBack callBack) {
        throw new UnsupportedOperationException();
    }

    /**
     * Told the event that became active.
     */
    public interface OnActiveEventCallBack {
        void onActiveEvent(PrireRoEvent event);
    }
}
