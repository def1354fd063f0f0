package com.prirero.android.reporting.reporter;

import com.prirero.android.utils.PrireRoLog;

import java.util.Map;

/**
 * Reports the errors of app scripts to the app scripts' own project (logged; the service is not rebuilt).
 */
public class SentryAppScriptsReporter {

    private static final String TAG = SentryAppScriptsReporter.class.getSimpleName();

    public void reportAppScriptError(JsErrorInfo jsErrorInfo) {
        PrireRoLog.e(TAG, "App script " + jsErrorInfo.getJsScriptName() + " failed, params: "
                + jsErrorInfo.getScriptParams(), jsErrorInfo.getError());
    }

    /**
     * What is known of one app-script error: the script's name and params (null when unknown) and the error.
     */
    public static class JsErrorInfo {

        private final String jsScriptName;

        private final Map<String, Object> scriptParams;

        private final Throwable error;

        public JsErrorInfo(String jsScriptName, Map<String, Object> scriptParams, Throwable error) {
            this.jsScriptName = jsScriptName;
            this.scriptParams = scriptParams;
            this.error = error;
        }

        public String getJsScriptName() {
            return jsScriptName;
        }

        public Map<String, Object> getScriptParams() {
            return scriptParams;
        }

        public Throwable getError() {
            return error;
        }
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
