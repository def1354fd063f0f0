package com.prirero.android.appreload.receivers.delayed;

/**
 * Holds reload updates back for a delay after the last one, so bursts of reloads run once.
 */
public interface UpdateDelayIssuer {

    /**
     * @return true while updates must wait for the delay to finish
     */
    boolean shouldDelayUpdate();

    /**
     * Starts the delay, unless one is already running; {@link #onDelayFinished()} runs at its end.
     */
    void issueUpdateDelay();

    /**
     * Records that an update has just been delivered.
     */
    void markUpdateAsDone();

    void onDelayFinished();
}
