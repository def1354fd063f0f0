/*
 * Runs a Rhino function with the context and scope captured when it was wrapped.
 */
package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.BaseAsFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject

open class RhinoAsFunction(
        private val functionToCall: Function?,
        private val initialContext: Context,
        private val initialScope: ScriptableObject) : BaseAsFunction() {

    override fun callInner(params: Array<Any>): Any? {
        // A null function yields null; the scope also serves as the this object for the call.
        return if (functionToCall != null) functionToCall.call(initialContext, initialScope, initialScope, params) else null
    }
}
