package com.prirero.android.utils;

import java.util.HashMap;
import java.util.Map;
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
