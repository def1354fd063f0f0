package com.prirero.android.utils;

import android.support.v4.app.FragmentManager;

/**
 * Keeps the event home's bottom navigation in step with the fragment back stack.
 */
public final class BottomNavUtils {

    private BottomNavUtils() {
    }

    /**
     * Brings the bottom navigation in line with the fragment stack after it changed.
     */
    public static void onNavigationUpdated(FragmentManager fragmentManager) {
        throw new UnsupportedOperationException();
    }

    /**
     * Drops the last {@code count} entries of the bottom navigation's back stack.
     */
    public static void popBackstack(int count) {
        throw new UnsupportedOperationException();
    }

    /**
     * Removes the bottom navigation (the event home) from the fragment manager.
     */
    public static void remove(FragmentManager fragmentManager) {
        throw new UnsupportedOperationException();
    }
}
