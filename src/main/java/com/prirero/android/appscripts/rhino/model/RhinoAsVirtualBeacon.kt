/*
 * Wraps a core AsVirtualBeacon that the device itself advertises, either as a beacon or over BLE.
 * Kotlin sets the id, uuid, major, minor and advertising mode, and scripts then call start, stop
 * and the listener functions. The state getters and every method forward to the adaptee.
 */
package com.prirero.android.appscripts.rhino.model

import android.support.annotation.VisibleForTesting
import com.prirero.android.appscripts.core.model.AsVirtualBeacon
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsVirtualBeacon : AsScriptableObject<AsVirtualBeacon>() {
    // Extra methods that will be applied to JS object prototype must be annotated with @annotation.JSFunction
    // For getters use getVarName

    override fun createAdaptee() = AsVirtualBeacon()

    /**
     * Scripts cannot construct it with arguments; setup comes only from the Kotlin methods below.
     */
    override fun jsConstructor() = Unit

    /**
     * These flags are read live from the adaptee on each access, so scripts see the current mode
     * and advertising state.
     */
    @get:JSGetter
    val isBTLE: Boolean
        get() = adaptee.isBTLE

    @get:JSGetter
    val isAdvertising: Boolean
        get() = adaptee.isAdvertising

    /**
     * The setup methods have no JSFunction annotation, so scripts cannot call them; only Kotlin
     * code configures the beacon.
     */
    fun initialize(id: String?, uuid: String?) = adaptee.initialize(id, uuid)

    fun setMajor(major: String?) = adaptee.setMajor(major)

    fun setMinor(minor: String?) = adaptee.setMinor(minor)

    /**
     * These two calls choose the advertising mode that the core reads.
     */
    fun advertiseWithBle() = adaptee.advertiseWithBle()

    fun advertiseWithBeacon() = adaptee.advertiseWithBeacon()

    @JSFunction
    fun start() = adaptee.start()

    /**
     * The mode-specific start and stop calls are public only for tests and are not exposed to
     * scripts.
     */
    @VisibleForTesting
    fun startBeaconAdvertising() = adaptee.startBeaconAdvertising()

    @VisibleForTesting
    fun startBleAdvertising() = adaptee.startBleAdvertising()

    @JSFunction
    fun stop() = adaptee.stop()

    @VisibleForTesting
    fun stopBeaconAdvertising() = adaptee.stopBeaconAdvertising()

    @VisibleForTesting
    fun stopBleAdvertising() = adaptee.stopBleAdvertising()

    @JSFunction
    fun addEventListener(eventString: String?, function: Function?): Any? = adaptee.addEventListener(eventString, function.toAsFunction())

    @JSFunction
    fun removeEventListener(listenerId: String?) = adaptee.removeEventListener(listenerId)

    @JSFunction
    fun removeAllEventListeners() = adaptee.removeAllEventListeners()

    /**
     * This is exposed to scripts as a property but is marked only for test use.
     */
    @get:JSGetter
    @get:VisibleForTesting
    val advertisedUuid: String?
        get() = adaptee.advertisedUuid
}
