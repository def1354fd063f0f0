package com.prirero.android.bluetooth.virtualbeacon;

/**
 * Advertises this device as an iBeacon with a UUID and, optionally, a major and minor.
 */
public class IBeaconEmitter extends VirtualBeaconEmitter {
    private static final String TAG = IBeaconEmitter.class.getSimpleName();

    protected final String major;
    protected final String minor;

    protected IBeaconEmitter(String id, String uuid, String major, String minor) {
        super(id, uuid);
        this.major = major;
        this.minor = minor;
    }

    public static IBeaconEmitter newInstanceWithIdUuidMajorAndMinor(String id, String uuid, String major, String minor) {
        return new IBeaconEmitter(id, uuid, major, minor);
    }

    public static IBeaconEmitter newInstanceWithIdAndUuid(String id, String uuid) {
        return new IBeaconEmitter(id, uuid, null, null);
    }

    @Override
    public void startAdvertising(VirtualAdvertisingCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stopAdvertising() {
        throw new UnsupportedOperationException();
    }
}
