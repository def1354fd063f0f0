package com.prirero.android.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads loosely typed document and script values as Java types.
 */
public final class CouchTyper {
    private CouchTyper() {}

    /**
     * What a conversion does with a value of another type.
     */
    public enum FAIL {
        /** gives an empty value */
        SKIP
    }

    /**
     * @return the value as text, "" for null
     */
    public static String toString(Object value) {
        return toString(value, "");
    }

    public static String toString(Object value, String dflt) {
        return value == null ? dflt : value.toString();
    }

    public static long toLong(Object value, long dflt) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? dflt : (long) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public static int toInt(Object value, int dflt) {
        return (int) toLong(value, dflt);
    }

    public static boolean toBoolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(toString(value));
    }

    /**
     * @return the value as a map, an empty map when it is not one
     */
    public static <K, V> Map<K, V> toMap(Object value) {
        return toMap(value, FAIL.SKIP);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> toMap(Object value, FAIL fail) {
        return value instanceof Map ? (Map<K, V>) value : new HashMap<>();
    }

    /**
     * @return the value as a map, null when it is not one
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toNullableMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /**
     * @return the value as a list of maps, an empty list when it is not a list
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> toList(Object value) {
        return value instanceof List ? (List<Map<String, Object>>) value : Collections.emptyList();
    }

    /**
     * @return the list's elements other than null, an empty list when the value is not a list
     */
    public static List<Map<String, Object>> toListWithoutNulls(Object value) {
        List<Map<String, Object>> result = new ArrayList<>(toList(value));
        result.removeAll(Collections.singleton(null));
        return result;
    }
}
