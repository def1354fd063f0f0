/*
 * Creates daemon threads, which do not keep the process alive, named after getThreadPoolName
 * (which subclasses may override) plus a number.
 */
package com.prirero.android.appscripts.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the app-scripts threads, named after their pool.
 */
public class JsDefaultThreadFactory implements ThreadFactory {

    public static final String JS_WORKERS_THREAD_POOL_NAME = "app-scripts-workers-pool";

    private static final AtomicInteger THREADS_COUNT = new AtomicInteger();

    protected String getThreadPoolName() {
        return JS_WORKERS_THREAD_POOL_NAME;
    }

    /**
     * Daemon threads, numbered across pools: "event-loop-pool-3".
     */
    @Override
    public Thread newThread(Runnable runnable) {
        // The counter is static, so numbers keep rising across every factory instance: the third
        // thread any factory makes gets the suffix 3.
        Thread thread = new Thread(runnable, getThreadPoolName() + "-" + THREADS_COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
