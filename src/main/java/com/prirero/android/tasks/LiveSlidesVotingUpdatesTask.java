package com.prirero.android.tasks;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dto.LiveSlidesInfo;

/**
 * Polls a live-slides URL every refresh interval until cancelled, handing each answer to
 * {@link #onNewInfo(LiveSlidesInfo)} on the main thread.
 */
public abstract class LiveSlidesVotingUpdatesTask extends AsyncTask<String, LiveSlidesInfo, Void> {

    private final int refreshInterval;

    public LiveSlidesVotingUpdatesTask(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    @Override
    protected Void doInBackground(String... urls) throws Exception {
        throw new UnsupportedOperationException();
    }

    public abstract void onNewInfo(LiveSlidesInfo liveSlidesInfo);
}
