/*
 * Checks NavEventsUtils.runEvents on a list with one Fail and one Success opennav event. Running
 * only the Success outcome opens just one nav, whose id comes from rendering the {{target}}
 * template with render values. Two web navs, a and b, are registered in the app's nav map before
 * the activity starts. That activity's back stack and fragment tags then show what was opened.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A function's "on" events: only those of the outcome run, their params rendered with the render values.
 */
@RunWith(RobolectricTestRunner.class)
public class NavEventsUtilsTest {

    @Test
    public void runEventsRunsTheOutcomesEventsRendered() throws Exception {
        PrireRoApplication app = PrireRoApplication.getInstance();
        // Registers web navs a and b so that each event's target exists.
        for (String id : new String[] {"a", "b"}) {
            Map<String, Object> nav = new HashMap<>();
            nav.put("_id", id);
            nav.put("type", "web");
            app.getAllNavs().put(id, nav);
        }
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();

        // Jackson reads the events from JSON: the Fail one would open a, while the Success one
        // names its target through a template.
        List<NavEvent> events = ObjectMapperFactory.getObjectMapper().readValue(
                "[{\"type\": \"Fail\", \"method\": \"opennav\", \"params\": {\"_id\": \"a\"}},"
                        + "{\"type\": \"Success\", \"method\": \"opennav\", \"params\": {\"_id\": \"{{target}}\"}}]",
                new TypeReference<List<NavEvent>>() { });
        RenderValues renderValues = new RenderValues();
        renderValues.put("target", "b");
        // Only Success events run, and {{target}} renders to b.
        NavEventsUtils.runEvents(events, NavEvent.NavEventType.Success, renderValues);
        shadowOf(Looper.getMainLooper()).idle();

        FragmentManager fm = activity.getSupportFragmentManager();
        // One back stack entry means that only one nav opened, and that nav is tagged b.
        assertEquals(1, fm.getBackStackEntryCount());
        assertNotNull(fm.findFragmentByTag("b"));
    }
}
