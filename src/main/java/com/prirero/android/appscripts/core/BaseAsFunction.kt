/*
 * Passes every argument through the engine's JS wrapping before handing the converted array to the
 * subclass's callInner.
 */
package com.prirero.android.appscripts.core

abstract class BaseAsFunction : AsFunction {

    override fun call(vararg params: Any): Any? {
        return callInner(wrapToJs(*params))
    }

    protected abstract fun callInner(params: Array<Any>): Any?

    private fun wrapToJs(vararg javaObjectsToWrap: Any): Array<Any> {
        return JsEngine.getInstance().wrapToJs(*javaObjectsToWrap)
    }
}
