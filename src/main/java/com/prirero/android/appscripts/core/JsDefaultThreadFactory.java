package com.prirero.android.appscripts.core;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the app-scripts threads, named after their pool.
 */
public class JsDefaultThreadFactory implements ThreadFactory {

    public static final String JS_WORKERS_THREAD_POOL_NAME = "app-scripts-workers-pool";

    protected String getThreadPoolName() {
        return JS_WORKERS_THREAD_POOL_NAME;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        throw new UnsupportedOperationException();
    }
}
