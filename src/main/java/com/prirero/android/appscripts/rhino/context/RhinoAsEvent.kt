/*
 * Presents a core AsEvent to scripts as the event object. Its getters hand out the event's
 * sub-objects (caches, settings, db, ui and the rest) as their Rhino wrapper types and expose
 * plain identifiers and flags, while its functions forward actions such as tracking, signals and
 * access revocation. Each sub-object getter casts whatever the core returns, so the core must
 * build those objects as the matching Rhino classes. Script callbacks are wrapped with
 * toAsFunction before being passed on.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsEvent
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.appscripts.rhino.context.cache.RhinoAsCaches
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter
import java.lang.reflect.InvocationTargetException

class RhinoAsEvent : AsScriptableObject<AsEvent>() {

    override fun createAdaptee() = AsEvent()

    override fun jsConstructor() {}

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val caches: RhinoAsCaches get() = adaptee.caches as RhinoAsCaches

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val settings: RhinoAsSettings get() = adaptee.settings as RhinoAsSettings

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    /**
     * Returns the same wrapper type that RhinoAsActPax defines, so scripts reach its toObject, get
     * and listener calls through event.actPax.
     */
    val actPax: RhinoAsActPax get() = adaptee.actPax as RhinoAsActPax

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    /**
     * Scripts reach the RhinoAsDatabase query and listener calls through this property.
     */
    val db: RhinoAsDatabase get() = adaptee.db as RhinoAsDatabase

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val ui: RhinoAsUi get() = adaptee.ui as RhinoAsUi

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val lock: RhinoAsLock get() = adaptee.lock as RhinoAsLock

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val datetime: RhinoAsDatetime get() = adaptee.datetime as RhinoAsDatetime

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val i18n: RhinoAsInternationalization get() = adaptee.i18n as RhinoAsInternationalization

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val node: RhinoAsNode get() = adaptee.node as RhinoAsNode

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val localNotifications: RhinoAsLocalNotifications get() =
        adaptee.localNotifications as RhinoAsLocalNotifications

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val mustache: RhinoAsMustache get() = adaptee.mustache as RhinoAsMustache

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val invitations: RhinoAsEventInvitations get() =
        adaptee.invitations as RhinoAsEventInvitations

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val ibeacons: RhinoAsBeaconsManager get() = adaptee.ibeacons as RhinoAsBeaconsManager

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val sharing: RhinoAsSharing get() = adaptee.sharing as RhinoAsSharing

    /**
     * Passes the core a lambda that makes an empty NativeObject, so if the core needs to create
     * the shared value it is created as a plain JavaScript object. When the lambda runs is decided
     * by AsEvent.getShared.
     */
    @get:JSGetter
    val shared: Any
        get() {
            return adaptee.getShared { NativeObject() }
        }

    /**
     * The identifier getters pass the core's strings through unchanged, so a null on the core side
     * reads as null in the script.
     */
    @get:JSGetter
    val eid: String? get() = adaptee.eid

    @get:JSGetter
    val appeid: String? get() = adaptee.appeid

    @get:JSGetter
    val uuid: String? get() = adaptee.uuid

    @get:JSGetter
    val actcode: String? get() = adaptee.actcode

    @get:JSGetter
    val shortcode: String? get() = adaptee.shortcode

    @get:JSGetter
    val pid: String? get() = adaptee.pid

    @get:JSGetter
    val isUsingInstantActivation: Boolean get() = adaptee.isUsingInstantActivation

    @get:JSGetter
    val isInOnlineOnlyMode: Boolean get() = adaptee.isInOnlineOnlyMode

    /**
     * Exposed as a function rather than a getter, so scripts must call it with parentheses.
     */
    @JSFunction
    fun isParentEventActivated() = adaptee.isParentEventActivated()

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    /**
     * Passes the script's message object through as a NativeObject; the declared exceptions match
     * those of the sub-object getters.
     */
    fun revokeAccess(removalMessage: NativeObject?) {
        adaptee.revokeAccess(removalMessage)
    }

    @JSFunction
    fun track(message: String?, props: NativeObject?): Boolean {
        return adaptee.track(message, props)
    }

    @JSFunction
    fun sendInAppNotification(name: String?, data: NativeObject?) {
        adaptee.sendInAppNotification(name, data)
    }

    @JSFunction
    fun openParentEvent(callBackFunction: Function?) {
        adaptee.openParentEvent(toAsFunction(callBackFunction))
    }

    @JSFunction
    fun replicate(replicate: Boolean) {
        adaptee.replicate(replicate)
    }

    /**
     * Takes a signal type, a script path and a callback. removeSignalListener below takes the same
     * three arguments, and on each call the callback goes through toAsFunction.
     */
    @JSFunction
    fun addSignalListener(signalType: String?, appScriptPath: String?, callBackFunction: Function?) {
        adaptee.addSignalListener(signalType, appScriptPath, toAsFunction(callBackFunction))
    }

    @JSFunction
    fun removeSignalListener(signalType: String?, appScriptPath: String?, callBackFunction: Function?) {
        adaptee.removeSignalListener(signalType, appScriptPath, toAsFunction(callBackFunction))
    }

    @JSFunction
    fun sendSignal(signal: NativeObject?, callBackFunction: Function?) {
        adaptee.sendSignal(signal, toAsFunction(callBackFunction))
    }
}
