package com.prirero.android.helpers;

import android.support.v4.app.FragmentManager;

import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.fragments.NavFragment;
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
     * back-stack name.
     */
    public static void addTopFragment(NavFragment navFragment, String tag, boolean fullscreen) {
        throw new UnsupportedOperationException();
    }

    /**
     * Shows a loading fragment on top of the visible activity's screen.
     */
    public static void addLoadingFragment(LoadingFragment loadingFragment) {
        throw new UnsupportedOperationException();
    }
}
