/*
 * Script-facing virtual beacon that advertises either as an iBeacon or through a BLE emitter and
 * reports start, stop and failure to per-event script listeners. The usual order is initialize,
 * optionally setMajor and setMinor, choose a mode with advertiseWithBle or advertiseWithBeacon,
 * then start. Each start creates a new emitter, whose callback later sets isAdvertising and
 * notifies START or ERROR listeners. stop shuts down whichever emitters exist and clears
 * isAdvertising.
 */
package com.prirero.android.appscripts.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsListenerFunction;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.bluetooth.virtualbeacon.BleEmitter;
import com.prirero.android.bluetooth.virtualbeacon.IBeaconEmitter;
import com.prirero.android.bluetooth.virtualbeacon.VirtualBeaconEmitter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AsVirtualBeacon extends JsAwareObject {
    private static final long serialVersionUID = 179071933796701943L;

    private IBeaconEmitter iBeaconEmitter;
    private BleEmitter bleEmitter;

    /**
     * These default to empty strings; empty major and minor make startBeaconAdvertising advertise
     * with id and UUID only.
     */
    private String id = "";
    private String uuid = "";
    private String major = "";
    private String minor = "";
    /**
     * Starts out false, so a new instance advertises as an iBeacon unless BLE mode is chosen.
     */
    private boolean isAdvertisingWithBle;
    private boolean isAdvertising;
    /**
     * Not final, so setEventListeners can replace the whole map.
     */
    private HashMap<BeaconEvent, Set<AsListenerFunction>> eventListeners = new HashMap<>();


    public AsVirtualBeacon() {
        for (BeaconEvent beaconEvent : BeaconEvent.values()) {
            Set<AsListenerFunction> concurrentSet = Collections.newSetFromMap(new ConcurrentHashMap<>());
            eventListeners.put(beaconEvent, concurrentSet);
        }
    }

    public void initialize(String id, String uuid) {
        this.id = Preconditions.checkNotNull(id, "Id is NULL!");
        this.uuid = Preconditions.checkNotNull(uuid, "Uuid is NULL!");
    }

    public void setMajor(String major) {
        this.major = Preconditions.checkNotNull(major, "Major is NULL!");
    }

    public void setMinor(String minor) {
        this.minor = Preconditions.checkNotNull(minor, "Minor is NULL!");
    }

    public void advertiseWithBle() {
        isAdvertisingWithBle = true;
    }

    public void advertiseWithBeacon() {
        isAdvertisingWithBle = false;
    }

    public void start() {
        // The mode is read when start is called, so switching mode afterwards does not affect an
        // emitter already running.
        if (isAdvertisingWithBle) {
            startBleAdvertising();
        } else {
            startBeaconAdvertising();
        }
    }

    public void stop() {

        // Both stops always run, and each acts only on an emitter that exists. If earlier starts
        // created both kinds, both are stopped and STOP fires twice. The emitter fields are not
        // cleared, so a second stop repeats the stops and the notifications.
        stopBeaconAdvertising();
        stopBleAdvertising();
        // Cleared here at once, whereas start sets it only from the emitter callback.
        isAdvertising = false;
    }

    public Object addEventListener(String eventString, @NonNull AsFunction function) {
        BeaconEvent beaconEvent = BeaconEvent.fromEventString(eventString);
        if (beaconEvent == BeaconEvent.UNDEFINED) {
            throw new IllegalArgumentException("Unknown event: " + eventString);
        }
        if (function == null) {
            throw new IllegalArgumentException("function is required");
        }
        AsListenerFunction pendingListener = toListenerFunction(function);
        Set<AsListenerFunction> asListeners = eventListeners.get(beaconEvent);
        asListeners.add(pendingListener);
        return pendingListener.getId();
    }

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

    public Object removeAllEventListeners() {
        for (Set<AsListenerFunction> listenersPerEventType : eventListeners.values()) {
            listenersPerEventType.clear();
        }
        return true;
    }

    /**
     * Reports the chosen mode, not whether advertising is currently active.
     */
    public boolean isBTLE() {
        return isAdvertisingWithBle;
    }

    public boolean isAdvertising() {
        return isAdvertising;
    }

    /**
     * Triggers listeners directly, on whichever thread calls it, with no hand-off to an event
     * loop.
     */
    @VisibleForTesting void notifyStarted() {
        notifyEventListeners(BeaconEvent.START, null);
    }

    @VisibleForTesting void notifyStopped() {
        notifyEventListeners(BeaconEvent.STOP, null);
    }

    @VisibleForTesting void notifyError(Object errorParam) {
        notifyEventListeners(BeaconEvent.ERROR, errorParam);
    }

    @VisibleForTesting public void startBeaconAdvertising() {
        // Major and minor are used only if both are set. For example, major "1" with an empty
        // minor takes the id-and-UUID branch.
        if (!major.isEmpty() && !minor.isEmpty()) {
            iBeaconEmitter = IBeaconEmitter.newInstanceWithIdUuidMajorAndMinor(id, uuid, major, minor);
        } else {
            iBeaconEmitter = IBeaconEmitter.newInstanceWithIdAndUuid(id, uuid);
        }
        // The success callback sets isAdvertising and notifies START. The failure callback clears
        // isAdvertising and sends the message string to the ERROR listeners.
        iBeaconEmitter.startAdvertising(new VirtualBeaconEmitter.VirtualAdvertisingCallback() {
            @Override
            public void onStartSuccess() {
                isAdvertising = true;
                notifyStarted();
            }

            @Override
            public void onStartFailure() {
                isAdvertising = false;
                notifyError("Start Beacon Advertising failed");
            }
        });
    }


    @VisibleForTesting public void startBleAdvertising() {
        // If BLE mode is off, a direct call does nothing and notifies no one.
        if (isAdvertisingWithBle) {
            bleEmitter = BleEmitter.newInstanceWithIdAndUuid(id, uuid);
            bleEmitter.startAdvertising(new VirtualBeaconEmitter.VirtualAdvertisingCallback() {
                @Override
                public void onStartSuccess() {
                    isAdvertising = true;
                    notifyStarted();
                }

                @Override
                public void onStartFailure() {
                    isAdvertising = false;
                    notifyError("Start BLE Advertising failed");
                }
            });
        }

    }


    @VisibleForTesting public void stopBeaconAdvertising() {
        // The emitter is null only before the first beacon-mode start or a call to
        // setIBeaconEmitter.
        if (iBeaconEmitter != null) {
            iBeaconEmitter.stopAdvertising();
            notifyStopped();
        }
    }

    @VisibleForTesting public void stopBleAdvertising() {
        if (bleEmitter != null) {
            bleEmitter.stopAdvertising();
            notifyStopped();
        }
    }

    private void notifyEventListeners(BeaconEvent beaconEvent, Object callBackFunctionArgument) {
        // Relies on the map holding a set for every event. The constructor ensures this, but a map
        // passed to setEventListeners must do so too.
        Set<AsListenerFunction> firedEventListeners = eventListeners.get(beaconEvent);
        for (AsListenerFunction firedEventListener : firedEventListeners) {
            firedEventListener.trigger(callBackFunctionArgument);
        }
    }

    @VisibleForTesting public void setAdvertisingWithBle(boolean advertisingWithBle) {
        isAdvertisingWithBle = advertisingWithBle;
    }

    /**
     * Unlike initialize, these setters accept null.
     */
    @VisibleForTesting public void setId(String id) {
        this.id = id;
    }

    @VisibleForTesting public String getId() {
        return id;
    }

    @VisibleForTesting public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @VisibleForTesting public String getAdvertisedUuid() {
        return uuid;
    }

    @VisibleForTesting public void setBleEmitter(BleEmitter bleEmitter) {
        this.bleEmitter = bleEmitter;
    }

    @VisibleForTesting public void setIBeaconEmitter(IBeaconEmitter iBeaconEmitter) {
        this.iBeaconEmitter = iBeaconEmitter;
    }

    @VisibleForTesting public void setEventListeners(HashMap<BeaconEvent, Set<AsListenerFunction>> eventListeners) {
        this.eventListeners = eventListeners;
    }

    @VisibleForTesting public HashMap<BeaconEvent, Set<AsListenerFunction>> getEventListeners() {
        return eventListeners;
    }
}
