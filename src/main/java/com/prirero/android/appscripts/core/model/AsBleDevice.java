/*
 * Copies a ranged BLE device's UUID, name, signal strength and hardware address into private
 * fields with getters that scripts can read. Unlike the beacon model, equality includes rssi. The
 * same device reported with a new signal reading is therefore a different value and hashes
 * differently.
 */
package com.prirero.android.appscripts.core.model;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.prirero.android.appscripts.core.context.JsObject;
import com.prirero.android.bluetooth.RangedBleDevice;

/**
 * Represents a ranged BLE device in the JavaScript contexts
 */
public class AsBleDevice implements JsObject {
    private static final long serialVersionUID = 5185673716866921539L;
    private String uuid;
    /**
     * Holds the Bluetooth device name, which Android returns as null when the name is not
     * available.
     */
    private String identifier;
    private int rssi;
    /**
     * Holds the device's hardware address from BluetoothDevice.getAddress.
     */
    private String deviceIdentifier;

    public void initialize(@NonNull RangedBleDevice bleDeviceAdaptee) {
        BluetoothDevice underlyingBleDevice = bleDeviceAdaptee.getBluetoothDevice();
        // The UUID comes from the ranged wrapper, whereas the name and address come from the
        // underlying BluetoothDevice.
        this.uuid = bleDeviceAdaptee.getUuid().toString();
        this.identifier = underlyingBleDevice.getName();
        this.rssi = bleDeviceAdaptee.getRssi();
        this.deviceIdentifier = underlyingBleDevice.getAddress();
    }

    public String getUuid() {
        return uuid;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getRssi() {
        return rssi;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AsBleDevice)) return false;
        AsBleDevice that = (AsBleDevice) o;
        // Objects.equal is null-safe, so two devices that both lack a name can still compare
        // equal.
        return Objects.equal(uuid, that.uuid) &&
                Objects.equal(identifier, that.identifier) &&
                Objects.equal(deviceIdentifier, that.deviceIdentifier) &&
                Objects.equal(rssi, that.rssi);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal devices always share a hash.
        return Objects.hashCode(uuid, identifier, rssi, deviceIdentifier);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("uuid", uuid)
                .add("identifier", identifier)
                .add("rssi", rssi)
                .add("deviceIdentifier", deviceIdentifier)
                .toString();
    }
}
