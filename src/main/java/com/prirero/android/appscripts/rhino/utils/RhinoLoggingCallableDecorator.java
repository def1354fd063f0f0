package com.prirero.android.appscripts.rhino.utils;

import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;

import java.util.Map;
import java.util.concurrent.Callable;

import org.mozilla.javascript.RhinoException;

/**
 * Logging decorator of the Rhino engine's tasks; reports errors to the JS and Android projects.
 */
public class RhinoLoggingCallableDecorator<V> extends LoggingCallableDecorator<V> {

    public RhinoLoggingCallableDecorator(Callable<V> jsRelatedCallable) {
        super(jsRelatedCallable);
    }

    /**
     * A script's own error (a Rhino exception) goes to the JS project; any other to the Android project.
     */
    @Override
    protected void report(Throwable t, String jsScriptName, Map<String, Object> scriptParams) {
        if (t instanceof RhinoException) {
            reportToJsProject(new SentryAppScriptsReporter.JsErrorInfo(jsScriptName, scriptParams, t));
        } else {
            reportToAndroidProject(t, null);
        }
    }
}
