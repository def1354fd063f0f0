package com.prirero.android.bluetooth.virtualbeacon;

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

    public abstract void startAdvertising(VirtualAdvertisingCallback callback);

    public abstract void stopAdvertising();

    /**
     * Told whether advertising started.
     */
    public interface VirtualAdvertisingCallback {
        void onStartSuccess();

        void onStartFailure();
    }
}
