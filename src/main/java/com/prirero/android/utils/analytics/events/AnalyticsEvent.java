/*
 * Holds an event's name and an ordered property map that subclasses fill in their constructors;
 * toString renders both, and that text is what AnalyticManager logs.
 */
package com.prirero.android.utils.analytics.events;

import com.google.common.base.MoreObjects;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the app's analytics events: a name and its properties, recorded by AnalyticManager.
 */
public abstract class AnalyticsEvent {

    private final String name;
    /**
     * Insertion order is kept, so properties print in put order; putting a key again replaces its
     * value in place.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    protected AnalyticsEvent(String name) {
        this.name = name;
    }

    protected void putProperty(String key, Object value) {
        properties.put(key, value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("properties", properties)
                .toString();
    }
}
