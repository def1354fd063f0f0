package com.prirero.android.tasks;

import com.prirero.android.utils.PrireRoLog;

/**
 * Asks the server to send an account's activation mail again.
 * Subclasses override onSuccess and onError, which run on the main thread.
 */
public class ResendEmailActivationTask extends ActivateByEmailTask {

    private static final String TAG = ResendEmailActivationTask.class.getSimpleName();

    public ResendEmailActivationTask() {
        super("/account/activation_mail");
    }

    @Override
    protected void onError(Throwable t) {
        PrireRoLog.e(TAG, "ResendEmailActivationTask failed", t);
    }
}
