// Stand-in for AltBeacon's Beacon (org.altbeacon.beacon), not served: only the members PrireRo calls.
package org.altbeacon.beacon;

/**
 * One ranged beacon: its three identifiers, the estimated distance in metres and the signal strength.
 */
public class Beacon {
    protected Identifier mId1;
    protected Identifier mId2;
    protected Identifier mId3;
    protected double mDistance;
    protected int mRssi;

    protected Beacon() {
    }

    public Identifier getId1() {
        return mId1;
    }

    public Identifier getId2() {
        return mId2;
    }

    public Identifier getId3() {
        return mId3;
    }

    public double getDistance() {
        return mDistance;
    }

    public int getRssi() {
        return mRssi;
    }

    @Override
    public String toString() {
        return "id1: " + mId1 + " id2: " + mId2 + " id3: " + mId3;
    }
}
