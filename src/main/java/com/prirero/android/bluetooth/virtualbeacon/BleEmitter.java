package com.prirero.android.bluetooth.virtualbeacon;

import android.bluetooth.le.AdvertiseData;
import android.os.ParcelUuid;

import java.util.UUID;

/**
 * Advertises this device over Bluetooth LE with a service UUID.
 */
public class BleEmitter extends VirtualBeaconEmitter {
    private static final String TAG = BleEmitter.class.getSimpleName();

    protected BleEmitter(String id, String uuid) {
        super(id, uuid);
    }

    public static BleEmitter newInstanceWithIdAndUuid(String id, String uuid) {
        return new BleEmitter(id, uuid);
    }

    @Override
    public void startAdvertising(VirtualAdvertisingCallback callback) {
        advertise(new AdvertiseData.Builder().addServiceUuid(new ParcelUuid(UUID.fromString(uuid))).build(), callback);
    }

    @Override
    public void stopAdvertising() {
        stopAdvertise();
    }
}
