/*
 * Wraps a Callable so that it is checked to be non-null before it runs, and so that a failure is
 * logged with the executor's thread, context and scope summary and then passed to a report step
 * that subclasses define. A top-level script failure arrives wrapped in
 * TopLevelAppScriptCallException. logAndReport unwraps it, so the log and the report see the real
 * cause along with the script name and parameters. Subclasses decide how reporting is split
 * between the JS-project reporter and the Android reporter by calling the two protected helpers.
 */
package com.prirero.android.appscripts.core.utils;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;
import com.prirero.android.utils.PrireRoLog;

import java.util.Map;
import java.util.concurrent.Callable;

public abstract class LoggingCallableDecorator<V> extends CallableDecorator<V> {

    protected static final String TAG = LoggingCallableDecorator.class.getSimpleName();

    public LoggingCallableDecorator(Callable<V> jsRelatedRunnable) {
        super(jsRelatedRunnable);

        // The hooks are assigned to the inherited fields after super() returns, so the base
        // decorator runs the null check before the call and sends any thrown error to
        // logAndReport.
        preExecuteCallBack = this::verifyNotNullRunnable;
        onErrorCallBack = this::logAndReport;
    }

    protected Callable<V> getJsRelatedCallable() {
        return decoratedCallable;
    }

    protected void verifyNotNullRunnable() {
        Verify.verifyNotNull(getJsRelatedCallable(), "jsRelatedRunnable is NULL");
    }

    protected void logAndReport(Throwable t) {
        String jsScriptName = null;
        Map<String, Object> scriptParams = null;
        // Any other throwable is logged and reported as is, with script name and parameters left
        // null, so the log line then reads "Error at running JS : null," followed by the debug
        // info.
        if (t instanceof SentryAppScriptsReporter.TopLevelAppScriptCallException) {
            SentryAppScriptsReporter.TopLevelAppScriptCallException containerException = (SentryAppScriptsReporter.TopLevelAppScriptCallException) t;
            t = containerException.getCause();
            jsScriptName = containerException.getJsScriptName();
            scriptParams = containerException.getScriptParams();
        }

        log(t, jsScriptName);
        report(t, jsScriptName, scriptParams);
    }

    private void log(Throwable t, String jsScriptName) {
        final String debugInfo = AsExecutor.getInstance().getDebugInfo();
        PrireRoLog.e(TAG, "Error at running JS : " + jsScriptName + "," + debugInfo, t);
    }

    /**
     * Log the error to whatever logging platform is used in the JS project
     */
    protected void reportToJsProject(SentryAppScriptsReporter.JsErrorInfo jsErrorInfo) {
        PrireRoApplication app = PrireRoApplication.getInstance();
        app.getAppScriptsReporter().reportAppScriptError(jsErrorInfo);
    }

    /**
     * Log the error to whatever logging platform is used in the Android project
     */
    protected void reportToAndroidProject(Throwable jsRelatedException, Exception wrappingException) {

        PrireRoApplication app = PrireRoApplication.getInstance();
        app.getAndroidReporter().reportJsRelatedException(jsRelatedException, wrappingException);
    }

    protected abstract void report(Throwable t, String jsScriptName, Map<String, Object> scriptParams);
}
