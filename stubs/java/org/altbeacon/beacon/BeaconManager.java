// Stand-in for AltBeacon's BeaconManager (org.altbeacon.beacon), not served: only the members PrireRo calls.
package org.altbeacon.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Ranges iBeacons through Android's Bluetooth LE scanner: each scan period, the beacons heard in a ranged region go to
 * the range notifiers.
 */
public class BeaconManager {
    private static final int APPLE = 0x004C;
    private static final byte[] IBEACON_PREFIX = {0x02, 0x15};
    private static final long SCAN_PERIOD_MS = 1100;
    private static BeaconManager instance;

    private final List<RangeNotifier> rangeNotifiers = new CopyOnWriteArrayList<>();
    private final Set<Region> rangedRegions = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Map<String, Beacon> heard = new LinkedHashMap<>();
    private final ScheduledExecutorService cycler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> cycle;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Beacon beacon = fromScanResult(result);
            if (beacon != null) {
                synchronized (heard) {
                    heard.put(beacon.toString(), beacon);
                }
            }
        }
    };

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public void addRangeNotifier(RangeNotifier notifier) {
        rangeNotifiers.add(notifier);
    }

    public void removeRangeNotifier(RangeNotifier notifier) {
        rangeNotifiers.remove(notifier);
    }

    public synchronized void startRangingBeaconsInRegion(Region region) {
        rangedRegions.add(region);
        if (cycle == null) {
            BluetoothLeScanner scanner = scanner();
            cycle = cycler.scheduleAtFixedRate(this::endCycle, SCAN_PERIOD_MS, SCAN_PERIOD_MS, TimeUnit.MILLISECONDS);
            ScanFilter iBeacons = new ScanFilter.Builder().setManufacturerData(APPLE, IBEACON_PREFIX, IBEACON_PREFIX).build();
            scanner.startScan(Collections.singletonList(iBeacons), new ScanSettings.Builder().build(), scanCallback);
        }
    }

    public synchronized void stopRangingBeaconsInRegion(Region region) {
        rangedRegions.remove(region);
        if (rangedRegions.isEmpty() && cycle != null) {
            cycle.cancel(false);
            cycle = null;
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        }
    }

    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            throw new IllegalStateException("Bluetooth LE is off or missing");
        }
        return scanner;
    }

    private void endCycle() {
        List<Beacon> beacons;
        synchronized (heard) {
            beacons = new ArrayList<>(heard.values());
            heard.clear();
        }
        for (Region region : rangedRegions) {
            List<Beacon> inRegion = new ArrayList<>();
            for (Beacon beacon : beacons) {
                if (region.matchesBeacon(beacon)) {
                    inRegion.add(beacon);
                }
            }
            // Silent regions get no call here, while the library notifies with an empty
            // collection.
            if (!inRegion.isEmpty()) {
                for (RangeNotifier notifier : rangeNotifiers) {
                    notifier.didRangeBeaconsInRegion(inRegion, region);
                }
            }
        }
    }

    /**
     * Decodes only iBeacon frames under Apple's company id; the library by default parses only the
     * AltBeacon layout and sees iBeacons only once a matching BeaconParser is added.
     */
    private static Beacon fromScanResult(ScanResult result) {
        byte[] data = result.getScanRecord() == null ? null : result.getScanRecord().getManufacturerSpecificData(APPLE);
        if (data == null || data.length < 23 || data[0] != IBEACON_PREFIX[0] || data[1] != IBEACON_PREFIX[1]) {
            return null;
        }
        ByteBuffer frame = ByteBuffer.wrap(data, 2, 21);
        Beacon beacon = new Beacon();
        beacon.mId1 = Identifier.parse(new UUID(frame.getLong(), frame.getLong()).toString());
        beacon.mId2 = Identifier.parse(String.valueOf(frame.getShort() & 0xFFFF));
        beacon.mId3 = Identifier.parse(String.valueOf(frame.getShort() & 0xFFFF));
        beacon.mRssi = result.getRssi();
        // Distance uses one reading with the log-distance formula and the frame's last byte as
        // measured power at one metre, e.g. -59 and RSSI -69 give 10^0.5, about 3.2 m; the library
        // fits a curve to a running RSSI average.
        beacon.mDistance = Math.pow(10, (frame.get() - result.getRssi()) / 20.0);
        return beacon;
    }
}
