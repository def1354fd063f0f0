/*
 * Exposes a core AsActPax to Rhino scripts as a JavaScript host object. createAdaptee builds the
 * core object, and each annotated method forwards its arguments to adaptee. Script callbacks are
 * first turned into AsFunction with toAsFunction.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsActPax
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsActPax : AsScriptableObject<AsActPax>() {

    override fun createAdaptee() = AsActPax()

    /**
     * Left empty, so the script-side constructor does no work of its own.
     */
    override fun jsConstructor() {}

    @JSFunction
    fun toObject() = adaptee.toObject()

    @JSFunction
    operator fun get(prop: String?) = adaptee[prop]

    @JSFunction
    fun addEventListener(event: String?, function: Function?): String? {
        return adaptee.addEventListener(event, toAsFunction(function))
    }

    @JSFunction
    fun removeEventListener(listenerId: String?) = adaptee.removeEventListener(listenerId)

    @JSFunction
    fun removeAllEventListeners() = adaptee.removeAllEventListeners()
}
