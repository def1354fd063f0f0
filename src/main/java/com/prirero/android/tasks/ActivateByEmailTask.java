package com.prirero.android.tasks;

import com.prirero.android.utils.PrireRoLog;

/**
 * Asks the server to send the activation mail that lists the events of an email address.
 * Subclasses override onSuccess and onError, which run on the main thread.
 */
public class ActivateByEmailTask {

    private static final String TAG = ActivateByEmailTask.class.getSimpleName();

    public void execute(String email, boolean legacyMode) {
        throw new UnsupportedOperationException();
    }

    protected void onSuccess(Void result) {
    }

    protected void onError(Throwable t) {
        PrireRoLog.e(TAG, "ActivateByEmailTask failed", t);
    }
}
