package com.prirero.android.utils;

import com.prirero.android.helpers.TimeZoneHelper;
import com.samskivert.mustache.Mustache;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The values Mustache templates are rendered with (MustacheHelper): a map of names to values, starting with the
 * activated person's extensions, each under its name.
 */
public class RenderValues extends HashMap<String, Object> {
    private static final String TAG = RenderValues.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    private static final Map<String, Object> activatedPersonExtensions = new ConcurrentHashMap<>();

    public RenderValues() {
        putAll(activatedPersonExtensions);
        put("todevicets", (Mustache.Lambda) (fragment, out) -> out.write(toDeviceTimestamp(fragment.execute().trim())));
    }

    /**
     * An ISO local date-time of the event's time zone as the same time in the device's; other text as it is.
     */
    static String toDeviceTimestamp(String eventTimestamp) {
        try {
            return LocalDateTime.parse(eventTimestamp)
                    .toDateTime(DateTimeZone.forTimeZone(TimeZoneHelper.getEventTimeZone()))
                    .withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()))
                    .toLocalDateTime()
                    .toString("yyyy-MM-dd'T'HH:mm:ss");
        } catch (IllegalArgumentException e) {
            return eventTimestamp;
        }
    }

    /**
     * Keeps an activated-person extension's rows for every RenderValues made from now on.
     */
    public static void addActivatedPersonExtensionMapping(String extensionName, Object value) {
        if (value == null) {
            activatedPersonExtensions.remove(extensionName);
        } else {
            activatedPersonExtensions.put(extensionName, value);
        }
    }
}
