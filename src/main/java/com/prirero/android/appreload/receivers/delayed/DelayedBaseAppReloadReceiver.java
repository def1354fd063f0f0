package com.prirero.android.appreload.receivers.delayed;

import com.prirero.android.appreload.BaseAppReloadReceiver;

/**
 * Reload receiver with a delay timer: updates that come within the delay of the last one wait for
 * it to finish.
 */
public abstract class DelayedBaseAppReloadReceiver extends BaseAppReloadReceiver implements UpdateDelayIssuer {

    public DelayedBaseAppReloadReceiver() {
    }

    @Override
    public boolean shouldDelayUpdate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void issueUpdateDelay() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void markUpdateAsDone() {
        throw new UnsupportedOperationException();
    }
}
