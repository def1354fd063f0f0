/*
 * Wraps a core AsBeacon so Rhino scripts can read a detected beacon's fields as read-only
 * properties. Kotlin code fills it from an AltBeacon Beacon, and equality, hashing and text all
 * come from the adaptee.
 */
package com.prirero.android.appscripts.rhino.model

import com.prirero.android.appscripts.core.model.AsBeacon
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.altbeacon.beacon.Beacon
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsBeacon : AsScriptableObject<AsBeacon>() {

    override fun createAdaptee(): AsBeacon = AsBeacon()

    override fun jsConstructor() = Unit

    /**
     * This is not exposed to scripts; it copies the AltBeacon reading into the adaptee.
     */
    fun initialize(altBeacon: Beacon) = adaptee.initialize(altBeacon)

    /**
     * Rhino turns a JSGetter on a getX method into a script property, so scripts read beacon.uuid
     * rather than calling a method.
     */
    @JSGetter
    fun getUuid() = adaptee.uuid

    @JSGetter
    fun getMajor() = adaptee.major

    @JSGetter
    fun getMinor() = adaptee.minor

    @JSGetter
    fun getProximity() = adaptee.proximity

    @JSGetter
    fun getAccuracy() = adaptee.accuracy

    @JSGetter
    fun getRssi() = adaptee.rssi

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RhinoAsBeacon) return false

        // Two wrappers are equal when their adaptees are equal, which keeps equals consistent with
        // the delegated hashCode.
        return adaptee == other.adaptee
    }

    override fun hashCode(): Int = adaptee.hashCode()

    override fun toString(): String = adaptee.toString()
}
