/*
 * Android service that, once created, registers itself with ServiceManager as the beacons
 * dispatcher and listens for AltBeacon ranging results. Radars are ranged by their tracked region
 * and kept in rangedRadars, so each ranging result goes back to the radar of that region.
 * Bluetooth LE scans filter on the region's first identifier as a service UUID, and each radar's
 * scan callback is kept in bleScans so the scan can be stopped. Destroying the service stops every
 * ranging and scan still recorded, then deregisters it. Service start and shutdown failures go to
 * AsBeaconsManager, and ranging failures go to the radar.
 */
package com.prirero.android.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.prirero.android.appscripts.core.context.AsBeaconsManager;
import com.prirero.android.appscripts.core.model.AsRadar;
import com.prirero.android.bluetooth.RangedBleDevice;
import com.prirero.android.utils.PrireRoLog;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The beacons dispatcher: ranges the radars' regions through AltBeacon, scans Bluetooth LE for the radars that monitor
 * it, and hands what it hears to the radars.
 */
public class BeaconsDispatcherService extends Service implements ServiceManager.BeaconsDispatcher, RangeNotifier {
    private static final String TAG = BeaconsDispatcherService.class.getSimpleName();

    /**
     * Keyed by region: a second radar with an equal region replaces the first, and only the newer
     * radar gets ranging results.
     */
    private final Map<Region, AsRadar> rangedRadars = new ConcurrentHashMap<>();
    private final Map<AsRadar, ScanCallback> bleScans = new ConcurrentHashMap<>();
    private BeaconManager beaconManager;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            beaconManager = BeaconManager.getInstanceForApplication(this);
            beaconManager.addRangeNotifier(this);
            // Registered only after the range notifier is in place; if an earlier step throws,
            // ServiceManager keeps reporting the dispatcher as not started.
            ServiceManager.getInstance().setBeaconsDispatcherService(this);
            AsBeaconsManager.onBeaconServiceFullyInitialized();
        } catch (RuntimeException e) {
            PrireRoLog.e(TAG, "Unable to start the beacons dispatcher", e);
            AsBeaconsManager.onInitializationError(e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The concurrent maps let stopRangingRadar and stopBluetoothLowEnergyScan remove
            // entries while these loops iterate over them.
            for (AsRadar radar : rangedRadars.values()) {
                stopRangingRadar(radar);
            }
            for (AsRadar radar : bleScans.keySet()) {
                stopBluetoothLowEnergyScan(radar);
            }
            beaconManager.removeRangeNotifier(this);
            ServiceManager.getInstance().setBeaconsDispatcherService(null);
            AsBeaconsManager.onBeaconServiceReleased();
        } catch (RuntimeException e) {
            PrireRoLog.e(TAG, "Unable to stop the beacons dispatcher", e);
            AsBeaconsManager.onShutdownError(e.getMessage());
        }
        // Sits outside the try, so it runs even when shutdown failed.
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void startRangingRadar(AsRadar radar) {
        try {
            // Recorded before ranging starts so a result arriving at once finds its radar; the
            // entry is removed again if starting throws.
            rangedRadars.put(radar.getTrackedRegion(), radar);
            beaconManager.startRangingBeaconsInRegion(radar.getTrackedRegion());
            radar.notifyStarted();
        } catch (RuntimeException e) {
            rangedRadars.remove(radar.getTrackedRegion());
            radar.notifyError(e.getMessage());
        }
    }

    @Override
    public void stopRangingRadar(AsRadar radar) {
        // Only a radar that is still recorded is stopped, so a second stop or a stop of a
        // never-started radar does nothing and notifyStopped fires once.
        if (rangedRadars.remove(radar.getTrackedRegion()) != null) {
            beaconManager.stopRangingBeaconsInRegion(radar.getTrackedRegion());
            radar.notifyStopped();
        }
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        // Ranging results for regions not recorded here are ignored.
        AsRadar radar = rangedRadars.get(region);
        if (radar != null) {
            radar.notifyRangedBeacons(beacons);
        }
    }

    @Override
    public void startBluetoothLowEnergyScan(AsRadar radar) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device lacks Bluetooth; Android gives no LE scanner while
        // Bluetooth is off.
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            radar.notifyError("Bluetooth LE is off or missing");
            return;
        }
        // The region's first identifier must read as a UUID, or UUID.fromString throws before any
        // scan is recorded.
        final UUID uuid = UUID.fromString(radar.getTrackedRegion().getId1().toUuidString());
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                radar.notifyRangedBle(new RangedBleDevice(result.getDevice(), uuid, result.getRssi()));
            }

            @Override
            public void onScanFailed(int errorCode) {
                radar.notifyError("Bluetooth LE scan failed: " + errorCode);
            }
        };
        // Stored before the scan starts so that stopBluetoothLowEnergyScan can find the callback.
        bleScans.put(radar, callback);
        ScanFilter byService = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build();
        scanner.startScan(Collections.singletonList(byService), new ScanSettings.Builder().build(), callback);
    }

    @Override
    public void stopBluetoothLowEnergyScan(AsRadar radar) {
        // Removed even when Bluetooth is now off, so no stale callback stays recorded.
        ScanCallback callback = bleScans.remove(radar);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (callback != null && scanner != null) {
            scanner.stopScan(callback);
        }
    }
}
