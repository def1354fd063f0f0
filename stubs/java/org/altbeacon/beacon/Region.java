// Stand-in for AltBeacon's Region (org.altbeacon.beacon), not served: only the members PrireRo calls.
package org.altbeacon.beacon;

/**
 * The beacons a radar looks for: a unique id and up to three identifiers, null meaning any.
 */
public class Region {
    private final String mUniqueId;
    private final Identifier[] mIdentifiers;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        if (uniqueId == null) {
            throw new NullPointerException("uniqueId may not be null");
        }
        this.mUniqueId = uniqueId;
        this.mIdentifiers = new Identifier[]{id1, id2, id3};
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public Identifier getId1() {
        return mIdentifiers[0];
    }

    /**
     * True when each identifier of the region is null or equals the beacon's.
     */
    public boolean matchesBeacon(Beacon beacon) {
        Identifier[] beaconIds = {beacon.getId1(), beacon.getId2(), beacon.getId3()};
        for (int i = 0; i < mIdentifiers.length; i++) {
            if (mIdentifiers[i] != null && !mIdentifiers[i].equals(beaconIds[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Regions are equal when their unique ids are, as in the library.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Region && ((Region) o).mUniqueId.equals(mUniqueId);
    }

    @Override
    public int hashCode() {
        return mUniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "id1: " + mIdentifiers[0] + " id2: " + mIdentifiers[1] + " id3: " + mIdentifiers[2]
                + " (" + mUniqueId + ")";
    }
}
