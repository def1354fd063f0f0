package com.prirero.android.bluetooth.virtualbeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;

/**
 * Base of the emitters that make this device advertise itself as a beacon, with the id and UUID it advertises.
 */
public abstract class VirtualBeaconEmitter {
    protected final String id;
    protected final String uuid;

    protected VirtualBeaconEmitter(String id, String uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    private AdvertiseCallback advertiseCallback;

    public abstract void startAdvertising(VirtualAdvertisingCallback callback);

    public abstract void stopAdvertising();

    protected void advertise(AdvertiseData data, final VirtualAdvertisingCallback callback) {
        BluetoothLeAdvertiser advertiser = advertiser();
        if (advertiser == null) {
            callback.onStartFailure();
            return;
        }
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                callback.onStartSuccess();
            }

            @Override
            public void onStartFailure(int errorCode) {
                callback.onStartFailure();
            }
        };
        AdvertiseSettings settings = new AdvertiseSettings.Builder().setConnectable(false).build();
        advertiser.startAdvertising(settings, data, advertiseCallback);
    }

    protected void stopAdvertise() {
        BluetoothLeAdvertiser advertiser = advertiser();
        if (advertiser != null && advertiseCallback != null) {
            advertiser.stopAdvertising(advertiseCallback);
        }
        advertiseCallback = null;
    }

    private static BluetoothLeAdvertiser advertiser() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeAdvertiser();
    }

    /**
     * Told whether advertising started.
     */
    public interface VirtualAdvertisingCallback {
        void onStartSuccess();

        void onStartFailure();
    }
}
