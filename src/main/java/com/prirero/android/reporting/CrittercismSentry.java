/*
 * Logs breadcrumbs at info level and handled exceptions at warning level under this class's tag.
 * The overload with a message puts that text after "Handled exception: ".
 */
package com.prirero.android.reporting;

import com.prirero.android.utils.PrireRoLog;

/**
 * The app's crash-reporting face: breadcrumbs and handled exceptions, logged.
 */
public class CrittercismSentry {

    private static final String TAG = CrittercismSentry.class.getSimpleName();

    public static void leaveBreadcrumb(String breadcrumb) {
        PrireRoLog.i(TAG, "Breadcrumb: " + breadcrumb);
    }

    public static void logHandledException(Throwable throwable) {
        PrireRoLog.w(TAG, "Handled exception", throwable);
    }

    public static void logHandledException(Throwable throwable, String message) {
        PrireRoLog.w(TAG, "Handled exception: " + message, throwable);
    }
}
