/*
 * Exposes a radar that tracks a beacon region to Rhino scripts. Kotlin sets up the tracked region
 * with initializeTrackedRegion, and scripts then start or stop it and manage event listeners.
 * Every call forwards to a core AsRadar adaptee, with script Functions converted by toAsFunction.
 */
package com.prirero.android.appscripts.rhino.model

import android.support.annotation.VisibleForTesting
import com.prirero.android.appscripts.core.model.AsRadar
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsRadar : AsScriptableObject<AsRadar>() {

    override fun createAdaptee(): AsRadar = AsRadar()

    override fun jsConstructor() = Unit

    /**
     * This is not a JSFunction, so scripts cannot change the region; all three arguments are
     * nullable and go to the core as they are.
     */
    fun initializeTrackedRegion(radarId: String?, beaconUuid: String?, shouldMonitorBtle: Boolean?) {
        adaptee.initializeTrackedRegion(radarId, beaconUuid, shouldMonitorBtle)
    }

    @JSFunction
    fun start() {
        adaptee.start()
    }

    @JSFunction
    fun stop() {
        adaptee.stop()
    }

    @JSFunction
    fun addEventListener(eventString: String?, function: Function?): Any? {
        // Whatever the core returns is handed back to the script unchanged. Its
        // removeEventListener takes a String listener id.
        return adaptee.addEventListener(eventString, function.toAsFunction())
    }

    @JSFunction
    fun removeEventListener(listenerId: String?): Any? {
        return adaptee.removeEventListener(listenerId)
    }

    @JSFunction
    fun removeAllEventListeners(): Any? {
        return adaptee.removeAllEventListeners()
    }

    /**
     * This is exposed to scripts as the trackedUuid property but is marked only for test use.
     */
    @JSGetter
    @VisibleForTesting
    fun getTrackedUuid(): String? {
        return adaptee.trackedUuid
    }

    override fun toString(): String {
        return adaptee.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RhinoAsRadar) return false

        // Equality follows the adaptee, matching the delegated hashCode.
        return adaptee == other.adaptee
    }

    override fun hashCode(): Int = adaptee.hashCode()
}
