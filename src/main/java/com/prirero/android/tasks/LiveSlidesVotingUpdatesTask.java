/*
 * Polls a live-slides URL in the background. Each round reads the first URL, parses the answer as
 * LiveSlidesInfo and posts it to the main thread, then waits for the refresh interval. A failed
 * read or parse is logged and the loop goes on; cancellation is checked only between rounds.
 */
package com.prirero.android.tasks;

import android.os.Handler;
import android.os.Looper;

import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dto.LiveSlidesInfo;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Polls a live-slides URL every refresh interval (seconds) until cancelled, handing each answer to
 * {@link #onNewInfo(LiveSlidesInfo)} on the main thread.
 */
public abstract class LiveSlidesVotingUpdatesTask extends AsyncTask<String, LiveSlidesInfo, Void> {

    private static final String TAG = LiveSlidesVotingUpdatesTask.class.getSimpleName();

    private final int refreshInterval;

    public LiveSlidesVotingUpdatesTask(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    @Override
    protected Void doInBackground(String... urls) throws Exception {
        Handler mainThread = new Handler(Looper.getMainLooper());
        while (!isCancelled()) {
            // The stream is closed even when parsing fails; Jackson's parse errors are
            // IOExceptions, so they land in the catch as well.
            try (InputStream answer = new UrlLoader(urls[0]).getInputStream()) {
                LiveSlidesInfo info = ObjectMapperFactory.getObjectMapper().readValue(answer, LiveSlidesInfo.class);
                mainThread.post(() -> onNewInfo(info));
            } catch (IOException e) {
                PrireRoLog.w(TAG, "Live slides poll failed: " + urls[0], e);
            }
            // Converts seconds to milliseconds using long arithmetic; an interval of 5 sleeps 5000
            // ms.
            Thread.sleep(refreshInterval * 1000L);
        }
        return null;
    }

    public abstract void onNewInfo(LiveSlidesInfo liveSlidesInfo);
}
