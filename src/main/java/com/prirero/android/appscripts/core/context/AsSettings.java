/*
 * Exposes the active event's settings document to scripts as nested lookups and lets scripts
 * subscribe to its changes. Every read goes through getProperties, so it sees the document as it
 * is at that moment. Lookups by a dotted name or a list of keys walk nested maps in getParam and
 * getParamList. Any map reached is wrapped in AsSubSettings so scripts can keep calling get on it.
 * Change listeners are registered with the shared JsChangeTracker under the "settings" document
 * key.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;

import com.google.common.base.Verify;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsSettings extends JsAwareObject {

    private static final long serialVersionUID = -2404619263878694432L;

    public static JsChangeTracker getJsDocChangeTracker() {
        return JsChangeTracker.getInstance();
    }

    /**
     * Fetched afresh from the active event on each call rather than cached.
     */
    private Map<String, Object> getProperties() {
        return (Map<String, Object>) mApp.getActiveEvent().getSettingsDocument().asMap();
    }

    @SuppressWarnings("unused")
    public Object toObject() {
        return getProperties();
    }

    /**
     * @param props paramName (String) or path list of sub-properties
     * @return the value of param
     */
    @SuppressWarnings("unused")
    public Object get(Object props) {
        // A String is treated as a single or dotted name; anything else must be a List of keys, or
        // the cast throws.
        return props instanceof String ? getParam((String) props, getProperties()) :
                getParamList((List<String>) props, getProperties());
    }

    @SuppressWarnings("unused")
    public String addEventListener(String event, @NonNull AsFunction function) {
        // Only "change" is accepted; any other event name makes Guava's Verify throw a
        // VerifyException before any listener is registered.
        Verify.verify("change".equals(event), "Unsupported event: " + event);
        // The returned id is what removeEventListener expects later.
        return getJsDocChangeTracker().addJsListener("settings", function);
    }

    @SuppressWarnings("unused")
    public void removeEventListener(String listenerId) {
        getJsDocChangeTracker().removeJsListener(listenerId);
    }

    @SuppressWarnings("unused")
    public void removeAllEventListeners() {
        getJsDocChangeTracker().removeAllDocJsListeners("settings");
    }

    public static Object getParam(String prop, Map<String, Object> properties) {
        Object res;
        if (properties == null) {
            res = null;
        }
        else {
            // A name without dots is a direct lookup; "a.b" is split into ["a","b"] and walked by
            // getParamList.
            if (!prop.contains(".")) {
                res = properties.get(prop);
            }
            else {
                List<String> path = Arrays.asList(prop.split("\\."));
                res = getParamList(path, properties);
            }
            if (res instanceof Map) {
                res = new AsSubSettings((Map<String, Object>) res);
            }
        }
        return res;
    }

    public static Object getParamList(List<String> props, Map<String, Object> properties) {
        // An empty path never enters the loop, so it leaves res null.
        Object res = null;

        Map<String, Object> obj = properties;
        for (String next : props) {
            if (obj.get(next) == null) {
                return null;
            }
            else if (obj.get(next) instanceof Map) {
                // Descends into the nested map; res also holds it in case the path ends here.
                res = obj = (Map<String, Object>) obj.get(next);
            }
            else {
                res = obj.get(next);
                // After a scalar, later keys look up an empty map and so return null: with
                // {a:{b:5}}, the path [a,b] gives 5 but [a,b,c] gives null.
                obj = Collections.emptyMap();
            }
        }

        res = (res instanceof Map) ? new AsSubSettings((Map<String, Object>) res) : res;
        return res;
    }

    /**
     * Wrapper handed to scripts for a nested settings map; its get reuses the outer static lookups
     * on its own map.
     */
    public static class AsSubSettings {
        public Map<String, Object> properties = new HashMap<>();

        public AsSubSettings(Map<String, Object> properties) {
            this.properties = properties;
        }

        @SuppressWarnings("unused")
        public Object toObject() {
            return this.properties;
        }

        /**
         * @param props paramName (String) or path list of sub-properties
         * @return the value of param
         */
        public Object get(Object props) {
            return props instanceof String ? AsSettings.getParam((String) props, properties) :
                    AsSettings.getParamList((List<String>) props, properties);
        }
    }
}
