/*
 * Exposes AsBeaconsManager to Rhino scripts. Each JSFunction forwards to the adaptee, and JS
 * callbacks are wrapped with toAsFunction so the manager can call them later from Java. Radars and
 * virtual beacons are created from plain JS objects and returned as untyped values. Removing a
 * radar or stopping a virtual beacon takes the Rhino wrapper types RhinoAsRadar and
 * RhinoAsVirtualBeacon.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsBeaconsManager
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.appscripts.rhino.model.RhinoAsRadar
import com.prirero.android.appscripts.rhino.model.RhinoAsVirtualBeacon
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsBeaconsManager : AsScriptableObject<AsBeaconsManager>() {

    override fun createAdaptee() = AsBeaconsManager()

    override fun jsConstructor() {}

    @JSFunction
    fun createRadar(radarData: NativeObject?): Any = adaptee.createRadar(radarData)

    @JSFunction
    fun createVirtualBeacon(virtualBeaconData: NativeObject?): Any = adaptee.createVirtualBeacon(virtualBeaconData)

    @JSFunction
    fun removeRadar(radar: RhinoAsRadar) = adaptee.removeRadar(radar)

    @JSFunction
    fun stopVirtualBeacon(virtualBeacon: RhinoAsVirtualBeacon) = adaptee.stopVirtualBeacon(virtualBeacon)

    /**
     * The init data and the wrapped callback go to the adaptee unchanged.
     */
    @JSFunction
    fun initialize(initData: NativeObject?, function: Function?) = adaptee.initialize(initData, toAsFunction(function))

    @JSFunction
    fun shutdown(function: Function?) = adaptee.shutdown(toAsFunction(function))

    @JSFunction
    fun setDetectionEnabledListener(function: Function?) = adaptee.setDetectionEnabledListener(toAsFunction(function))

    @JSFunction
    fun setDetectionDisabledListener(function: Function?) = adaptee.setDetectionDisabledListener(toAsFunction(function))
}
