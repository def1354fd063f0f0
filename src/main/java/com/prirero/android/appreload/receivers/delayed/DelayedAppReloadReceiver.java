/*
 * Dispatches reload intents to the subclass hooks, either at once or batched behind a delay
 * window. When no delay is needed, handleReloadIntent forwards a single item; otherwise it buffers
 * document changes and notification data and issues a delay. onDelayFinished later flushes those
 * buffers as lists. Both paths end in markUpdateAsDone.
 */
package com.prirero.android.appreload.receivers.delayed;

import android.content.Intent;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Delegate handles reload actions with delay timer.
 */

public abstract class DelayedAppReloadReceiver extends DelayedBaseAppReloadReceiver implements UpdateDelayIssuer {

    /**
     * Items buffered while a delay is pending; both lists are emptied in onDelayFinished once
     * delivered.
     */
    LinkedList<HashMap<String, Object>> receivedDelayedChanges;
    LinkedList<HashMap<String, Object>> receivedDelayedNoticesData;

    public DelayedAppReloadReceiver() {
        receivedDelayedChanges = new LinkedList<>();
        receivedDelayedNoticesData = new LinkedList<>();
    }

    protected abstract void onNotify();

    protected abstract void onDocumentChanged(List<HashMap<String, Object>> changes);

    protected void onNotificationData(List<HashMap<String, Object>> changes) {

    }


    @Override
    public void handleReloadIntent(Intent intent) {
        // A document change takes precedence, so an intent that is both a change and a
        // notification is handled only as a change.
        boolean isDocChanged = isDocumentChanged(intent);
        boolean isInAppNotificationFired = isInAppNotificationFired(intent);
        if (!shouldDelayUpdate()) {
            if (isDocChanged) {
                onDocumentChanged(Collections.singletonList(getChangedDocument(intent)));
            } else if (isInAppNotificationFired) {
                onNotificationData(Collections.singletonList(getInAppNotificationData(intent)));
            } else {
                onNotify();
            }
            markUpdateAsDone();
        } else {
            // Plain reload intents are not buffered; they only issue the delay, and they end as
            // onNotify if the delay finishes with both buffers empty.
            if (isDocChanged) {
                receivedDelayedChanges.add(getChangedDocument(intent));
            } else if (isInAppNotificationFired) {
                receivedDelayedNoticesData.add(getInAppNotificationData(intent));
            }
            issueUpdateDelay();
        }
    }

    @Override
    public void onDelayFinished() {
        // For example, two changes and one notification received during the delay give
        // onDocumentChanged two items and onNotificationData one, with no onNotify.
        boolean isDocChanged = !receivedDelayedChanges.isEmpty();
        boolean isInAppNoticesDataChanged = !receivedDelayedNoticesData.isEmpty();
        if (isDocChanged || isInAppNoticesDataChanged) {
            if (isDocChanged) {
                // Copies are passed because the buffers are cleared right after the hooks return.
                onDocumentChanged(ImmutableList.copyOf(receivedDelayedChanges));
            }
            if (isInAppNoticesDataChanged) {
                onNotificationData(ImmutableList.copyOf(receivedDelayedNoticesData));
            }
        } else {
            onNotify();
        }

        receivedDelayedChanges.clear();
        receivedDelayedNoticesData.clear();
        markUpdateAsDone();
    }
}
