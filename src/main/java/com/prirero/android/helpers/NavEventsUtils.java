package com.prirero.android.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.DoNotRenderValues;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs prirero actions (URIs, possibly Mustache templates) and the nav events of a given outcome.
 * Each runs on the UI thread once the activity is visible, on the screen on top.
 */
public final class NavEventsUtils {
    private static final String TAG = NavEventsUtils.class.getSimpleName();

    private NavEventsUtils() {}

    /**
     * Runs the events of {@code events} whose type is {@code type}.
     */
    public static void runEvents(List<NavEvent> events, NavEvent.NavEventType type, RenderValues renderValues, PrireRoApplication app) {
        for (NavEvent event : events) {
            if (event.getType() == type) {
                Map<String, Object> action = new HashMap<>();
                action.put("method", event.getMethod());
                action.put("params", event.getParams());
                try {
                    runAction(ObjectMapperFactory.getObjectMapper().writeValueAsString(action), renderValues);
                } catch (JsonProcessingException e) {
                    PrireRoLog.e(TAG, "Unable to run " + event, e);
                }
            }
        }
    }

    public static void runEvents(List<NavEvent> events, NavEvent.NavEventType type, RenderValues renderValues) {
        runEvents(events, type, renderValues, PrireRoApplication.getInstance());
    }

    /**
     * Renders the action with the given values and runs the function of the resulting URI.
     */
    public static void runAction(String action, RenderValues renderValues) {
        String rendered = MustacheHelper.execute(action, renderValues);
        AppHelper.runOnUiThread(() -> AppHelper.onActivityVisible(fragmentManager ->
                PrireRoUri.parse(rendered, false).getFunction().execute(topFragment(fragmentManager))));
    }

    /**
     * Runs each action URI in turn.
     */
    public static void runActions(List<String> actions) {
        for (String action : actions) {
            runAction(action, DoNotRenderValues.instance);
        }
    }

    /**
     * Runs one event given as a map, {@code {"method": ..., "params": {...}}}.
     */
    public static void runEvent(Map<String, Object> event) {
        try {
            runAction(ObjectMapperFactory.getObjectMapper().writeValueAsString(event), DoNotRenderValues.instance);
        } catch (JsonProcessingException e) {
            PrireRoLog.e(TAG, "Unable to run " + event, e);
        }
    }

    private static Fragment topFragment(FragmentManager fragmentManager) {
        return fragmentManager == null ? null : fragmentManager.findFragmentById(R.id.fullscreen_container);
    }
}
