/*
 * Gives script-facing objects shortcuts to the current engine for wrapping values, testing for
 * null or undefined, building error maps and binding callbacks to the event loop.
 */
package com.prirero.android.appscripts.core.context

import android.util.Log
import com.google.common.base.Strings
import com.google.common.collect.ImmutableMap
import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.AsListenerFunction
import com.prirero.android.appscripts.core.AsPendingFunction
import com.prirero.android.appscripts.core.JsEngine

open class JsAwareObject : JsThreadsAwareObject() {

    /**
     * Looked up again on every access rather than stored.
     */
    protected val jsEngine: JsEngine<Any>
        get() = JsEngine.getInstance()

    protected fun toErrorMap(e: Exception): ImmutableMap<String, String> {
        // Guava's ImmutableMap rejects null values, so a null exception message is turned into an
        // empty string.
        return ImmutableMap.of(
                "message", Strings.nullToEmpty(e.message),
                "stackTrace", Log.getStackTraceString(e))
    }

    protected fun toErrorMap(errorMsg: String): ImmutableMap<String, String> {
        return ImmutableMap.of("message", errorMsg)
    }

    protected fun wrapToJs(javaObjectToWrap: Any): Any {
        // Wraps one value and takes element zero of the one-element result array.
        return jsEngine.wrapToJs(javaObjectToWrap)[0]
    }

    protected fun isNullOrUndefined(objectFromJS: Any?): Boolean {
        return objectFromJS == null || jsEngine.isUndefined(objectFromJS)
    }

    protected fun toPendingFunction(callBack: AsFunction): AsPendingFunction {
        return jsEngine.toPendingFunction(callBack)
    }

    protected fun toListenerFunction(listener: AsFunction): AsListenerFunction {
        return jsEngine.toListenerFunction(listener)
    }
}
