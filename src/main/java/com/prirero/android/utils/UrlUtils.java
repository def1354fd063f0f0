package com.prirero.android.utils;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL helpers.
 */
public final class UrlUtils {
    private static final String TAG = UrlUtils.class.getSimpleName();

    private UrlUtils() {}

    /**
     * Query parameters from a script's object as strings: null values are left out, whole numbers lose their
     * ".0" (JS numbers arrive as doubles), maps and lists become JSON, anything else its text.
     */
    public static Map<String, String> fromJsToStringQueryParams(Map<?, ?> jsParams) {
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : jsParams.entrySet()) {
            Object value = entry.getValue();
            if (entry.getKey() == null || value == null) {
                continue;
            }
            params.put(String.valueOf(entry.getKey()), toQueryValue(value));
        }
        return params;
    }

    private static String toQueryValue(Object value) {
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) < 1e15) {
                return String.valueOf((long) number);
            }
            return String.valueOf(value);
        }
        if (value instanceof Map || value instanceof Iterable) {
            try {
                return ObjectMapperFactory.getObjectMapper().writeValueAsString(value);
            } catch (JsonProcessingException e) {
                throw new IllegalArgumentException("Unable to write query parameter as JSON: " + value, e);
            }
        }
        return String.valueOf(value);
    }
}
