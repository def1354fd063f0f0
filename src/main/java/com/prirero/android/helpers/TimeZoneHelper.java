package com.prirero.android.helpers;

import java.util.TimeZone;

/**
 * Offsets from UTC, in milliseconds, of the event's and the device's time zones.
 */
public final class TimeZoneHelper {
    private static final String TAG = TimeZoneHelper.class.getSimpleName();

    private TimeZoneHelper() {}

    /**
     * The active event's time zone offset now.
     */
    public static long getEventTimeZoneOffset() {
        throw new UnsupportedOperationException();
    }

    /**
     * The device's time zone offset now (daylight saving included).
     */
    public static long getDeviceTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
}
