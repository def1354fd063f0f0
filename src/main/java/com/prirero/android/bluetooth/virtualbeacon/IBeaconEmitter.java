package com.prirero.android.bluetooth.virtualbeacon;

import android.bluetooth.le.AdvertiseData;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Advertises this device as an iBeacon with a UUID and, optionally, a major and minor.
 */
public class IBeaconEmitter extends VirtualBeaconEmitter {
    private static final String TAG = IBeaconEmitter.class.getSimpleName();

    private static final int APPLE = 0x004C;
    private static final byte TX_POWER_AT_1M = -59;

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
        UUID beaconUuid = UUID.fromString(uuid);
        ByteBuffer frame = ByteBuffer.allocate(23).put((byte) 0x02).put((byte) 0x15)
                .putLong(beaconUuid.getMostSignificantBits()).putLong(beaconUuid.getLeastSignificantBits())
                .putShort((short) (major == null ? 0 : Integer.parseInt(major)))
                .putShort((short) (minor == null ? 0 : Integer.parseInt(minor)))
                .put(TX_POWER_AT_1M);
        advertise(new AdvertiseData.Builder().addManufacturerData(APPLE, frame.array()).build(), callback);
    }

    @Override
    public void stopAdvertising() {
        stopAdvertise();
    }
}
