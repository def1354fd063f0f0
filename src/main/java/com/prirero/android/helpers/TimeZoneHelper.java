package com.prirero.android.helpers;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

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
        return getEventTimeZone().getOffset(System.currentTimeMillis());
    }

    /**
     * The active event's time zone (its settings' "timezone"), else the device's.
     */
    public static TimeZone getEventTimeZone() {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        Object id = event == null ? null : event.getSettingsDocument().asMap().get("timezone");
        return id instanceof String ? TimeZone.getTimeZone((String) id) : TimeZone.getDefault();
    }

    /**
     * The device's time zone offset now (daylight saving included).
     */
    public static long getDeviceTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
}
