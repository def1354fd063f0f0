/*
 * Exposes a core AsSettings to scripts with the same toObject, get and listener calls as
 * RhinoAsActPax, all forwarding to adaptee.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsSettings
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsSettings : AsScriptableObject<AsSettings>() {

    override fun createAdaptee() = AsSettings()

    override fun jsConstructor() {}

    @JSFunction
    fun toObject() = adaptee.toObject()

    /**
     * Overrides the base class's get, so any get(key) on this object, from scripts or Kotlin, is
     * answered by the settings adaptee rather than the inherited lookup.
     */
    @JSFunction
    override operator fun get(props: Any?) = adaptee[props]

    @JSFunction
    fun addEventListener(event: String?, function: Function?): String? {
        return adaptee.addEventListener(event, toAsFunction(function))
    }

    @JSFunction
    fun removeEventListener(listenerId: String?) = adaptee.removeEventListener(listenerId)

    @JSFunction
    fun removeAllEventListeners() = adaptee.removeAllEventListeners()
}
