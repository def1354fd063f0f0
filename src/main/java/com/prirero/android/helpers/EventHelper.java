/*
 * Lets callers wait for an event to become active: onActiveEvent queues a pending callback and at
 * once checks the current active event, and notifyActiveEvent runs and drops each queued callback
 * matching the now active event. The queue is static, shared by every caller.
 */
package com.prirero.android.helpers;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.PrireRoEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Helpers on events.
 */
public final class EventHelper {
    private static final String TAG = EventHelper.class.getSimpleName();

    /**
     * Copy-on-write, so entries can be removed while the notify loop walks its snapshot of the
     * list.
     */
    private static final List<PendingCallBack> pendingCallBacks = new CopyOnWriteArrayList<>();

    private EventHelper() {}

    /**
     * Calls back once the event (eid, activated as pid) is the active one.
     */
    public static void onActiveEvent(String eid, String pid, OnActiveEventCallBack callBack) {
        pendingCallBacks.add(new PendingCallBack(eid, pid, callBack));
        PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
        if (activeEvent != null) {
            notifyActiveEvent(activeEvent);
        }
    }

    /**
     * Calls back, once, those waiting for this event, now the active one.
     */
    public static void notifyActiveEvent(PrireRoEvent event) {
        ActivatedPerson person = event.getActivatedPerson();
        for (PendingCallBack pending : pendingCallBacks) {
            // A null pid, or an event with no activated person, matches any person; otherwise the
            // ids must be equal.
            if (pending.eid.equals(event.getEventId()) && (pending.pid == null || person == null || pending.pid.equals(person.getId()))) {
                // Removed before the callback runs, so a nested notifyActiveEvent cannot call it a
                // second time.
                pendingCallBacks.remove(pending);
                pending.callBack.onActiveEvent(event);
            }
        }
    }

    private static final class PendingCallBack {
        private final String eid;
        private final String pid;
        private final OnActiveEventCallBack callBack;

        PendingCallBack(String eid, String pid, OnActiveEventCallBack callBack) {
            this.eid = eid;
            this.pid = pid;
            this.callBack = callBack;
        }
    }

    /**
     * Told the event that became active.
     */
    public interface OnActiveEventCallBack {
        void onActiveEvent(PrireRoEvent event);
    }
}
