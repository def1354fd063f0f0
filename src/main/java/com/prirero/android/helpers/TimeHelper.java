package com.prirero.android.helpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * System time and named time labels that measure how long ago they were saved.
 */
public class TimeHelper {

    private static final Map<String, Long> timeLabels = new ConcurrentHashMap<>();

    public static long getSystemTimeInMillis() {
        return System.currentTimeMillis();
    }

    public static void saveTimeLabel(String label) {
        timeLabels.put(label, getSystemTimeInMillis());
    }

    /**
     * Milliseconds since the label was saved (0 when it was not), and forgets the label.
     */
    public static long removeTimeLabel(String label) {
        Long savedAt = timeLabels.remove(label);
        return savedAt == null ? 0L : getSystemTimeInMillis() - savedAt;
    }
}
