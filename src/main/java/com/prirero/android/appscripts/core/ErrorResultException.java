/*
 * Unchecked exception carrying an error object returned by a script; its message embeds that
 * object serialized to JSON, and the raw object stays retrievable.
 */
package com.prirero.android.appscripts.core;

import ro.isdc.wro.extensions.script.RhinoUtils;

public class ErrorResultException extends RuntimeException {

    private final Object jsErrorObj;

    public ErrorResultException(Object jsErrorObj) {
        super("AppScripts function has returned an error: " + RhinoUtils.toJson(jsErrorObj, true));
        this.jsErrorObj = jsErrorObj;
    }

    public Object getJsErrorResult() {
        return jsErrorObj;
    }
}
