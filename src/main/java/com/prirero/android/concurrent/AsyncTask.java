package com.prirero.android.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.prirero.android.utils.PrireRoLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs {@link #doInBackground} on a worker thread, then {@link #onSuccess}, {@link #onError} or {@link #onCancelled}
 * on the main thread. Not android.os.AsyncTask: a failure in the background reaches {@link #onError}.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final String TAG = AsyncTask.class.getSimpleName();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncTask #" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile boolean cancelled;
    private volatile Future<?> future;

    /**
     * Calls {@link #onPreExecute()} on the calling thread, then starts the background work.
     */
    @SafeVarargs
    public final void execute(Params... params) {
        onPreExecute();
        future = EXECUTOR.submit(() -> {
            Result result = null;
            Throwable error = null;
            try {
                result = doInBackground(params);
            } catch (Throwable t) {
                error = t;
            }
            final Result finalResult = result;
            final Throwable finalError = error;
            new Handler(Looper.getMainLooper()).post(() -> finish(finalResult, finalError));
        });
    }

    private void finish(Result result, Throwable error) {
        if (isCancelled()) {
            onCancelled();
        } else if (error != null) {
            onError(error);
        } else {
            onSuccess(result);
        }
    }

    /**
     * Runs on the thread that calls {@link #execute}, before the background work.
     */
    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params) throws Exception;

    /**
     * Main thread, when the background work returned and the task was not cancelled.
     */
    protected void onSuccess(Result result) {
    }

    /**
     * Main thread, when the background work threw and the task was not cancelled.
     */
    protected void onError(Throwable t) {
        PrireRoLog.w(TAG, "Task failed: " + getClass().getName(), t);
    }

    /**
     * Main thread, instead of onSuccess/onError, when the task was cancelled.
     */
    protected void onCancelled() {
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        Future<?> running = future;
        return running == null || running.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
