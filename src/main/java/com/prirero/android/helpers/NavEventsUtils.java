package com.prirero.android.helpers;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;

import java.util.List;
import java.util.Map;

/**
 * Runs prirero actions (URIs, possibly Mustache templates) and the nav events of a given outcome.
 */
public final class NavEventsUtils {
    private NavEventsUtils() {}

    /**
     * Runs the events of {@code events} whose type is {@code type}.
     */
    public static void runEvents(List<NavEvent> events, NavEvent.NavEventType type, RenderValues renderValues, PrireRoApplication app) {
        throw new UnsupportedOperationException();
    }

    public static void runEvents(List<NavEvent> events, NavEvent.NavEventType type, RenderValues renderValues) {
        throw new UnsupportedOperationException();
    }

    /**
     * Renders the action with the given values and runs the function of the resulting URI.
     */
    public static void runAction(String action, RenderValues renderValues) {
        throw new UnsupportedOperationException();
    }

    /**
     * Runs each action URI in turn.
     */
    public static void runActions(List<String> actions) {
        throw new UnsupportedOperationException();
    }

    /**
     * Runs one event given as a map.
     */
    public static void runEvent(Map<String, Object> event) {
        throw new UnsupportedOperationException();
    }
}
