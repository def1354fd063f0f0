/*
 * Registers a SimpleDelayedAppReloadReceiver for news documents and broadcasts three news changes
 * in a row, idling the main looper after each one. The first change must reload at once. The two
 * changes that arrive within the delay must together cause exactly one more reload, and only after
 * DelayedBaseAppReloadReceiver.UPDATE_DELAY_MS has passed on the looper's clock.
 */
package com.prirero.android.appreload.receivers.delayed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.utils.ReloadTriggers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SimpleDelayedAppReloadReceiverTest {

    @Test
    public void changesWithinTheDelayOfAReloadMakeOneMoreReloadWhenItEnds() {
        ShadowChoreographer.setPaused(true); // frames that other tests' views still ask for must not move the clock
        PrireRoApplication app = PrireRoApplication.getInstance();
        // A one-element array lets the anonymous receiver count its reloads.
        int[] reloads = {0};
        ReloadTriggers triggers = new ReloadTriggers();
        triggers.add("news");
        LocalBroadcastManager.getInstance(app).registerReceiver(new SimpleDelayedAppReloadReceiver() {
            @Override
            protected void onReloadTriggered() {
                reloads[0]++;
            }
        }, new AppReloadFilter(triggers));

        for (int i = 0; i < 3; i++) {
            AppReloadFilter.broadcastDocumentChanged(app, ImmutableMap.of("_id", "n" + i, "fp_type", "news"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The three changes so far have produced one immediate reload; the other two are held
        // back.
        assertEquals(1, reloads[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DelayedBaseAppReloadReceiver.UPDATE_DELAY_MS));
        // Advancing the clock by the delay releases a single extra reload, which makes two.
        assertEquals(2, reloads[0]);
    }
}
