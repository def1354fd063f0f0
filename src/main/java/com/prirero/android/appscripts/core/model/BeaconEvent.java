package com.prirero.android.appscripts.core.model;

/**
 * The events a script can listen to on a radar or a virtual beacon.
 */
public enum BeaconEvent {
    START, STOP, ERROR, RANGE, UNDEFINED;

    /**
     * "start", "stop", "error" or "range" (any case); anything else gives UNDEFINED.
     */
    public static BeaconEvent fromEventString(String eventString) {
        for (BeaconEvent beaconEvent : values()) {
            if (beaconEvent != UNDEFINED && beaconEvent.name().equalsIgnoreCase(eventString)) {
                return beaconEvent;
            }
        }
        return UNDEFINED;
    }
}
