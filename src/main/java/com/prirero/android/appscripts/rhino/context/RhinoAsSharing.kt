/*
 * Exposes AsSharing to Rhino scripts through a single function, systemExport, which passes the JS
 * params object and the wrapped callback directly to the adaptee.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsSharing
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

/**
 * Exposes AsSharing to Rhino scripts.
 */
class RhinoAsSharing : AsScriptableObject<AsSharing>() {

    override fun createAdaptee() = AsSharing()

    override fun jsConstructor() {}

    /**
     * The callback is wrapped with toAsFunction so AsSharing can call it later from Java.
     */
    @JSFunction
    fun systemExport(params: NativeObject?, callBackFunction: Function?) =
        adaptee.systemExport(params, toAsFunction(callBackFunction))
}
