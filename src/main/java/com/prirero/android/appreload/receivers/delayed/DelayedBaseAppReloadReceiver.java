package com.prirero.android.appreload.receivers.delayed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.prirero.android.appreload.BaseAppReloadReceiver;

/**
 * Reload receiver with a delay timer: updates that come within the delay of the last one wait for
 * it to finish.
 */
public abstract class DelayedBaseAppReloadReceiver extends BaseAppReloadReceiver implements UpdateDelayIssuer {

    /**
     * The least time between two updates, in ms.
     */
    public static final long UPDATE_DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayFinished = () -> {
        delayPending = false;
        onDelayFinished();
    };
    private long lastUpdateTime = -UPDATE_DELAY_MS;
    private boolean delayPending;

    public DelayedBaseAppReloadReceiver() {
    }

    @Override
    public boolean shouldDelayUpdate() {
        return delayPending || SystemClock.uptimeMillis() - lastUpdateTime < UPDATE_DELAY_MS;
    }

    @Override
    public void issueUpdateDelay() {
        if (!delayPending) {
            delayPending = true;
            long wait = Math.max(0, lastUpdateTime + UPDATE_DELAY_MS - SystemClock.uptimeMillis());
            handler.postDelayed(delayFinished, wait);
        }
    }

    @Override
    public void markUpdateAsDone() {
        lastUpdateTime = SystemClock.uptimeMillis();
    }
}
