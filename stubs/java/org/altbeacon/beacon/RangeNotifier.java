// Stand-in for AltBeacon's RangeNotifier (org.altbeacon.beacon), not served: only the members PrireRo calls.
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
