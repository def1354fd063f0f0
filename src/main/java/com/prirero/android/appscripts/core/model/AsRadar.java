/*
 * Script-facing radar that tracks one beacon region by UUID and passes ranging results to script
 * listeners. initializeTrackedRegion must run first. start and stop hand this radar to the service
 * manager's beacons dispatcher, if there is one, for ranging and, when enabled, for BLE scanning.
 * Results come back through notifyRangedBeacons and notifyRangedBle, which wrap them as JS objects
 * on the script event loop and trigger RANGE listeners. Listeners are kept per event in concurrent
 * sets; addEventListener returns the id that removeEventListener later takes.
 */
package com.prirero.android.appscripts.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsListenerFunction;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.bluetooth.RangedBleDevice;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalTime;

/**
 * Represents a ibeacon radar in the JS contexts
 */
public class AsRadar extends JsAwareObject {
    private static final long serialVersionUID = 6114801890112915085L;
    private static final String TAG = AsRadar.class.getSimpleName();

    private Region trackedRegion;
    private boolean scanningBtleEnabled;

    /**
     * The constructor fills this map with one set for every BeaconEvent, so get never returns
     * null. After that only the sets change, and their weakly consistent iterators let listeners
     * be added or removed while a notification is in progress.
     */
    private final HashMap<BeaconEvent, Set<AsListenerFunction>> eventListeners = new HashMap<>();

    public AsRadar() {
        for (BeaconEvent beaconEvent : BeaconEvent.values()) {
            Set<AsListenerFunction> concurrentSet = Collections.newSetFromMap(new ConcurrentHashMap<>());
            eventListeners.put(beaconEvent, concurrentSet);
        }
    }

    public void initializeTrackedRegion(String radarId, String uuid, Boolean shouldMonitorBtle) {
        Preconditions.checkNotNull(radarId, "RadarId is NULL!");
        Preconditions.checkNotNull(uuid, "BeaconUuid is NULL!");
        Preconditions.checkNotNull(shouldMonitorBtle, "ShouldMonitorBtle is NULL!");
        // Major and minor are left null, so the region matches every beacon with this UUID
        // whatever its major and minor.
        trackedRegion = new Region(radarId, Identifier.parse(uuid), null, null);
        scanningBtleEnabled = shouldMonitorBtle;
    }

    public Region getTrackedRegion() {
        return trackedRegion;
    }

    @VisibleForTesting
    @NotNull
    public String getTrackedUuid() {
        // Returns the region's unique id, which initializeTrackedRegion sets to radarId. It throws
        // if the radar has not been initialized.
        return getTrackedRegion().getUniqueId();
    }
    public void start() {
        startBeaconRadar();
        startBleRadar();
    }

    private void startBeaconRadar() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        // If the service manager or dispatcher is missing, nothing starts and no error is reported
        // here.
        if (serviceManager != null && serviceManager.getBeaconsDispatcherService() != null) {
            serviceManager.getBeaconsDispatcherService().startRangingRadar(this);
        }
    }

    private void startBleRadar() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        // BLE scanning starts only when it was enabled in initializeTrackedRegion, the only place
        // that sets the flag.
        if (serviceManager != null && serviceManager.getBeaconsDispatcherService() != null && scanningBtleEnabled) {
            serviceManager.getBeaconsDispatcherService().startBluetoothLowEnergyScan(this);
        }
    }

    public void stop() {
        stopBeaconRadar();
        stopBleRadar();
    }

    private void stopBeaconRadar() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        if (serviceManager != null && serviceManager.getBeaconsDispatcherService() != null) {
            serviceManager.getBeaconsDispatcherService().stopRangingRadar(this);
        }
    }

    private void stopBleRadar() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        // Uses the same flag guard as startBleRadar, so stop only stops the scan that start would
        // have begun.
        if (serviceManager != null && serviceManager.getBeaconsDispatcherService() != null && scanningBtleEnabled) {
            serviceManager.getBeaconsDispatcherService().stopBluetoothLowEnergyScan(this);
        }
    }

    public Object addEventListener(String eventString, @NonNull AsFunction function) {
        // Strings that fromEventString maps to UNDEFINED are rejected before the function is
        // wrapped.
        BeaconEvent beaconEvent = BeaconEvent.fromEventString(eventString);
        if (beaconEvent == BeaconEvent.UNDEFINED) {
            throw new IllegalArgumentException("Unknown event: " + eventString);
        }
        // The @NonNull annotation is not enforced at runtime, so a null that a script passes is
        // caught here.
        if (function == null) {
            throw new IllegalArgumentException("function is required");
        }
        AsListenerFunction pendingListener = toListenerFunction(function);
        Set<AsListenerFunction> asListeners = eventListeners.get(beaconEvent);
        asListeners.add(pendingListener);
        // The script keeps this id to remove the listener later.
        return pendingListener.getId();
    }

    /**
     * This removes only the first listener with a matching id, searching every event. It returns
     * whether one was found.
     */
    public Object removeEventListener(String listenerId) {
        for (Set<AsListenerFunction> listenersPerEventType : eventListeners.values()) {
            Iterator<AsListenerFunction> listenersIterator = listenersPerEventType.iterator();
            while (listenersIterator.hasNext()) {
                AsListenerFunction listenerRunnable = listenersIterator.next();
                if (listenerRunnable.getId().equals(listenerId)) {
                    listenersIterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empties each set but keeps the sets themselves, so later addEventListener calls still work;
     * always returns true.
     */
    public Object removeAllEventListeners() {
        for (Set<AsListenerFunction> listenersPerEventType : eventListeners.values()) {
            listenersPerEventType.clear();
        }
        return true;
    }

    public void notifyStarted() {
        notifyEventListeners(BeaconEvent.START, null);
    }

    public void notifyStopped() {
        notifyEventListeners(BeaconEvent.STOP, null);
    }

    public void notifyError(Object errorParam) {
        notifyEventListeners(BeaconEvent.ERROR, errorParam);
    }

    public void notifyRangedBeacons(final Collection<Beacon> beacons) {
        VoidCallable beaconNotifier = () -> {
            try {
                List<JsObjectAdapter<AsBeacon>> jsObjectAdapters = new ArrayList<>(beacons.size());
                for (Beacon altBeacon : beacons) {
                    // Each beacon becomes a new engine object whose adaptee is filled from the
                    // AltBeacon. Listeners receive the adapters, not the raw beacons.
                    JsObjectAdapter<AsBeacon> asBeaconAdapter = getJsEngine().newObject(AsBeacon.class);
                    AsBeacon asBeacon = asBeaconAdapter.getAdaptee();
                    asBeacon.initialize(altBeacon);
                    jsObjectAdapters.add(asBeaconAdapter);
                }
                if (PrireRoLog.isShowAppLogs()) {
                    // Builds the count, then ", " and each beacon's id2 in turn; with two beacons
                    // the log reads "Ranged beacons: 2, <id2>, <id2> : <time>".
                    StringBuilder majorsBuilder = new StringBuilder();
                    for (Beacon beacon : beacons) {
                        majorsBuilder.append(", ").append(beacon.getId2());
                    }
                    PrireRoLog.i(TAG, "Ranged beacons: " + beacons.size() + majorsBuilder.toString() +
                            " : " + LocalTime.now());
                }
                notifyEventListeners(BeaconEvent.RANGE, jsObjectAdapters);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to pass in range beacons to radar's listeners: " + this, e);
                notifyError(e);
            }
        };
        // All of the above runs later on the script event loop rather than on the calling thread;
        // the beacons collection is only read when the task runs.
        AsExecutor.getInstance().executeOnEventLoop(beaconNotifier);
    }

    public void notifyRangedBle(final RangedBleDevice rangedBleDevice) {
        VoidCallable bleNotifier = () -> {
            try {
                if (PrireRoLog.isShowAppLogs()) {
                    PrireRoLog.i(TAG, "Ranged BLE: " + rangedBleDevice + " " +
                            LocalTime.now());
                }
                JsObjectAdapter<AsBleDevice> asBleDeviceAdapter = getJsEngine().newObject(AsBleDevice.class);
                AsBleDevice asBleDevice = asBleDeviceAdapter.getAdaptee();
                asBleDevice.initialize(rangedBleDevice);
                // Here RANGE listeners receive a single adapter, whereas notifyRangedBeacons
                // passes a list, so RANGE callbacks see both shapes.
                notifyEventListeners(BeaconEvent.RANGE, asBleDeviceAdapter);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to pass in range BLE device to radar's listeners: " + this, e);
                notifyError(e);
            }
        };
        AsExecutor.getInstance().executeOnEventLoop(bleNotifier);
    }

    /**
     * Triggers every listener registered for the given event with the given argument.
     */
    protected void notifyEventListeners(BeaconEvent beaconEvent, Object callBackFunctionArgument) {
        Set<AsListenerFunction> firedEventListeners = eventListeners.get(beaconEvent);
        // Listeners run synchronously, in the unordered iteration order of the set.
        for (AsListenerFunction firedEventListener : firedEventListeners) {
            firedEventListener.trigger(callBackFunctionArgument);
        }
    }

    @Override
    public String toString() {
        // The size shown is the number of event types, because the map holds one set per
        // BeaconEvent however many listeners are registered.
        return MoreObjects.toStringHelper(this)
                .add("trackedRegion", trackedRegion)
                .add("eventListeners size", eventListeners.size())
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AsRadar asRadar = (AsRadar) o;
        // Radars compare and hash only by tracked region, whatever their listeners. Both methods
        // need initializeTrackedRegion to have run, because trackedRegion is used without a null
        // check.
        return trackedRegion.equals(asRadar.trackedRegion);
    }

    @Override
    public int hashCode() {
        return trackedRegion.hashCode();
    }
}
