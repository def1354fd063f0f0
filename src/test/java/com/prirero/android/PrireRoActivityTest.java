/*
 * Drives PrireRoActivity through Robolectric's lifecycle. After setup it must be resumed, show its
 * fullscreen container, mark the app as in the foreground and hand its support fragment manager to
 * the application. A back press goes only to the listener registered last, and pausing puts the
 * service manager to sleep until resume.
 */
package com.prirero.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;

import com.prirero.android.services.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrireRoActivityTest {

    @Test
    public void startsHandsBackToTheLatestListenerAndSleepsInTheBackground() {
        ActivityController<PrireRoActivity> controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        PrireRoActivity activity = controller.get();
        assertTrue(activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED);
        assertNotNull(activity.findViewById(R.id.fullscreen_container));
        assertTrue(PrireRoActivity.mIsAppForeground);
        assertTrue(PrireRoApplication.getInstance().getJsFragmentManager() == activity.getSupportFragmentManager());

        // Array slots let the lambdas record their calls; the first staying false shows only the
        // newest listener ran, and the activity stays open.
        boolean[] handled = new boolean[2];
        activity.registerBackPressedListener(() -> handled[0] = true);
        activity.registerBackPressedListener(() -> handled[1] = true);
        activity.onBackPressed();
        assertFalse(handled[0]);
        assertTrue(handled[1]);
        assertFalse(activity.isFinishing());

        controller.pause();
        assertFalse(PrireRoActivity.mIsAppForeground);
        assertTrue(ServiceManager.getInstance().isSleeping());
        controller.resume();
        assertFalse(ServiceManager.getInstance().isSleeping());
    }
}
