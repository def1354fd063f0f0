package com.prirero.android.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prirero.android.R;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.utils.PrireRoLog;

/**
 * Fragment-stack helpers of the navigation.
 */
public final class FragmentHelper {

    private static final String TAG = FragmentHelper.class.getSimpleName();

    private FragmentHelper() {
    }

    /**
     * Pops every entry of the back stack, at once.
     */
    public static void clearFragmentsBackStack(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Pops every entry of the back stack, at once, logging why.
     */
    public static void clearFragmentsBackStack(FragmentManager fragmentManager, String reason) {
        PrireRoLog.d(TAG, "Clearing the back stack: " + reason);
        clearFragmentsBackStack(fragmentManager);
    }

    /**
     * Adds a nav fragment on top of the visible activity's stack, with {@code tag} as its tag and
     * back-stack name, on the UI thread once the activity is visible. The activity has one
     * container, {@code R.id.fullscreen_container}, which holds every screen: a nav that asks for the
     * full screen (on a tablet) goes there too, and closefullscreennav tells it by its nav doc.
     */
    public static void addTopFragment(Fragment navFragment, String tag, boolean fullscreen) {
        AppHelper.runOnUiThread(() -> AppHelper.onActivityVisible(fragmentManager -> {
            PrireRoLog.d(TAG, "Adding " + tag + (fullscreen ? " (fullscreen)" : ""));
            fragmentManager.beginTransaction()
                    .add(R.id.fullscreen_container, navFragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }));
    }

    /**
     * Shows a loading fragment on top of the visible activity's screen (tag "loading", outside the
     * back stack: it removes itself when the wait ends).
     */
    public static void addLoadingFragment(LoadingFragment loadingFragment) {
        AppHelper.runOnUiThread(() -> AppHelper.onActivityVisible(fragmentManager ->
                fragmentManager.beginTransaction()
                        .add(R.id.fullscreen_container, loadingFragment, "loading")
                        .commit()));
    }
}
