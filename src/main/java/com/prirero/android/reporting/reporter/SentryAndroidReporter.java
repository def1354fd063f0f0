package com.prirero.android.reporting.reporter;

/**
 * Reports the app's own exceptions that arose around a script run.
 */
public class SentryAndroidReporter {

    /**
     * @param jsRelatedException the script's failure
     * @param wrappingException  the exception it reached the app in, if any
     */
    public void reportJsRelatedException(Throwable jsRelatedException, Exception wrappingException) {
        throw new UnsupportedOperationException();
    }
}
