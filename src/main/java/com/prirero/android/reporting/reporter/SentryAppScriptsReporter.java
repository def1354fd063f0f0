package com.prirero.android.reporting.reporter;

import java.util.Map;

/**
 * Reports the errors of app scripts to the app scripts' own project.
 */
public class SentryAppScriptsReporter {

    private static final String TAG = SentryAppScriptsReporter.class.getSimpleName();

    public void reportAppScriptError(JsErrorInfo jsErrorInfo) {
        throw new UnsupportedOperationException();
    }

    /**
     * What is known of one app-script error.
     */
    public static class JsErrorInfo {
    }

    /**
     * Wraps the failure of a top-level script with the script's name and params.
     */
    public static class TopLevelAppScriptCallException extends RuntimeException {

        private final String jsScriptName;

        private final Map<String, Object> scriptParams;

        public TopLevelAppScriptCallException(String message, Throwable cause, String jsScriptName, Map<String, Object> scriptParams) {
            super(message, cause);
            this.jsScriptName = jsScriptName;
            this.scriptParams = scriptParams;
        }

        public String getJsScriptName() {
            return jsScriptName;
        }

        public Map<String, Object> getScriptParams() {
            return scriptParams;
        }
    }
}
