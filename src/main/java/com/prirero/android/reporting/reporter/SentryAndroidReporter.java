package com.prirero.android.reporting.reporter;

import com.prirero.android.utils.PrireRoLog;

/**
 * Reports the app's own exceptions that arose around a script run (logged; the service is not rebuilt).
 */
public class SentryAndroidReporter {

    private static final String TAG = SentryAndroidReporter.class.getSimpleName();

    /**
     * @param jsRelatedException the script's failure
     * @param wrappingException  the exception it reached the app in, if any
     */
    public void reportJsRelatedException(Throwable jsRelatedException, Exception wrappingException) {
        String wrapping = wrappingException == null ? "" : " (in " + wrappingException + ")";
        PrireRoLog.e(TAG, "JS related exception" + wrapping, jsRelatedException);
    }
}
