/*
 * Wraps a core AsBleDevice so Rhino scripts can read a BLE device's fields as read-only
 * properties. Equality, hashing and toString all delegate to the adaptee.
 */
package com.prirero.android.appscripts.rhino.model

import com.prirero.android.appscripts.core.model.AsBleDevice
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsBleDevice : AsScriptableObject<AsBleDevice>() {

    override fun createAdaptee(): AsBleDevice = AsBleDevice()

    override fun jsConstructor() = Unit

    @JSGetter
    fun getUuid(): String? {
        return adaptee.uuid
    }

    @JSGetter
    fun getIdentifier(): String? {
        return adaptee.identifier
    }

    @JSGetter
    fun getRssi(): Int {
        // This returns a non-null Int, so the adaptee's rssi must be a non-null value.
        return adaptee.rssi
    }

    @JSGetter
    fun getDeviceIdentifier(): String? {
        return adaptee.deviceIdentifier
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RhinoAsBleDevice) return false

        // Wrappers compare by adaptee, so two distinct wrappers around equal devices count as
        // equal, for example in collections.
        return adaptee == other.adaptee
    }

    override fun hashCode(): Int {
        return adaptee.hashCode()
    }

    override fun toString(): String {
        return adaptee.toString()
    }

}
