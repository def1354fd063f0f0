package com.prirero.android.appscripts.core.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.prirero.android.appscripts.core.context.JsObject;

import org.altbeacon.beacon.Beacon;

/**
 * Represents a ibeacon in the JS contexts
 */
public class AsBeacon implements JsObject {
    private static final long serialVersionUID = 3382359378408199078L;

    public String uuid;
    public int major;
    public int minor;
    public String proximity;
    public double accuracy;
    public int rssi;

    public void initialize(Beacon beacon) {
        // id1 is rendered as a UUID string, while id2 and id3 become the int major and minor.
        this.uuid = beacon.getId1().toUuidString();
        this.major = beacon.getId2().toInt();
        this.minor = beacon.getId3().toInt();
        // Proximity is not derived from the beacon; it is always the fixed value "na".
        this.proximity = "na";
        // The accuracy field holds the library's distance estimate for this beacon.
        this.accuracy = beacon.getDistance();
        this.rssi = beacon.getRssi();

    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getProximity() {
        return proximity;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AsBeacon)) return false;
        AsBeacon that = (AsBeacon) o;
        // Objects.equal boxes the int fields and compares their values, and it treats a null uuid
        // on both sides as equal.
        return Objects.equal(uuid, that.uuid) &&
                Objects.equal(major, that.major) &&
                Objects.equal(minor, that.minor);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid, major, minor);
    }

    @Override
    public String toString() {
        // All six fields are printed, although only three of them take part in equality.
        return MoreObjects.toStringHelper(this)
                .add("uuid", uuid)
                .add("major", major)
                .add("minor", minor)
                .add("proximity", proximity)
                .add("accuracy", accuracy)
                .add("rssi", rssi)
                .toString();
    }
}
