/*
 * Maps AsApp onto a Rhino host object. Each JSGetter property reads straight from the adaptee, and
 * each JSFunction forwards its arguments, wrapping any JS callback with toAsFunction before the
 * adaptee gets it. createAdaptee builds the adaptee and the script-side constructor does nothing,
 * so all state lives in AsApp.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsApp
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter
import java.lang.reflect.InvocationTargetException

/**
 * Exposes AsApp to Rhino scripts.
 */
class RhinoAsApp : AsScriptableObject<AsApp>() {

    override fun createAdaptee() = AsApp()

    override fun jsConstructor() {}

    @get:JSGetter
    val buildDate: String? get() = adaptee.buildDate

    @get:JSGetter
    val theme: String? get() = adaptee.theme

    @get:JSGetter
    val scheme: String? get() = adaptee.scheme

    @get:JSGetter
    val type: String? get() = adaptee.getType()

    @get:JSGetter
    val version: String? get() = adaptee.version

    @get:JSGetter
    val visible: Boolean get() = adaptee.isVisible

    @get:JSGetter
    val landingEvent: String? get() = adaptee.landingEvent

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    /**
     * getInvitations returns a general adapter that is cast to the Rhino wrapper, so scripts
     * receive a Rhino object; an adapter of another type throws ClassCastException here.
     */
    val invitations: RhinoAsAppInvitations get() = adaptee.getInvitations() as RhinoAsAppInvitations

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    /**
     * Cast to the Rhino wrapper in the same way as invitations.
     */
    val crypto: RhinoAsCrypto get() = adaptee.getCrypto() as RhinoAsCrypto

    @JSFunction
    fun activateEvent(actcode: String?) = adaptee.activateEvent(actcode)

    /**
     * The JS function is wrapped so that AsApp can call it later from Java.
     */
    @JSFunction
    fun openLandingEvent(callBackFunction: Function?) = adaptee.openLandingEvent(toAsFunction(callBackFunction))

    @JSFunction
    fun lock(callBackFunction: Function?) = adaptee.lock(toAsFunction(callBackFunction))

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun runRemoteAppScript(config: NativeObject?, callBackFunction: Function?) =
        adaptee.runRemoteAppScript(config, toAsFunction(callBackFunction))

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun runAppScriptInEvent(config: NativeObject?, callBackFunction: Function?) =
        adaptee.runAppScriptInEvent(config, toAsFunction(callBackFunction))

    @JSFunction
    fun openApp(config: NativeObject?, callBackFunction: Function?) = adaptee.openApp(config, toAsFunction(callBackFunction))
}
