package com.prirero.android.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.google.common.base.MoreObjects;

import java.util.UUID;

/**
 * A Bluetooth LE device seen by a radar's scan: the device, the service UUID it advertised and its signal strength.
 */
public class RangedBleDevice {
    private final BluetoothDevice bluetoothDevice;
    private final UUID uuid;
    private final int rssi;

    public RangedBleDevice(BluetoothDevice bluetoothDevice, UUID uuid, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.uuid = uuid;
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("address", bluetoothDevice == null ? null : bluetoothDevice.getAddress())
                .add("uuid", uuid)
                .add("rssi", rssi)
                .toString();
    }
}
