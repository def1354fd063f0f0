package com.prirero.android.utils;

import android.util.Log;

/**
 * The app's logger. App logs (script console output, error toasts) are shown when the tag "PrireRo" is loggable at
 * DEBUG level.
 */
public final class PrireRoLog {
    private PrireRoLog() {}

    private static final String APP_LOGS_TAG = "PrireRo";

    public static boolean isShowAppLogs() {
        return Log.isLoggable(APP_LOGS_TAG, Log.DEBUG);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
