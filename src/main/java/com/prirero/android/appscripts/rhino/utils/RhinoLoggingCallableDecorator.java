package com.prirero.android.appscripts.rhino.utils;

import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Logging decorator of the Rhino engine's tasks; reports errors to the JS and Android projects.
 */
public class RhinoLoggingCallableDecorator<V> extends LoggingCallableDecorator<V> {

    public RhinoLoggingCallableDecorator(Callable<V> jsRelatedCallable) {
        super(jsRelatedCallable);
    }

    @Override
    protected void report(Throwable t, String jsScriptName, Map<String, Object> scriptParams) {
        throw new UnsupportedOperationException();
    }
}
