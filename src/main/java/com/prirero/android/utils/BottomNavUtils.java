package com.prirero.android.utils;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.models.navdoc.NavDoc;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the event home's bottom navigation in step with the fragment back stack: an id of
 * {@link BottomNavigationNavFragment#navBackstack} stays while its nav can be shown again, as a
 * tab of the event home or on the back stack (where opennav adds a nav with its id as back-stack
 * name).
 */
public final class BottomNavUtils {

    private static final String TAG = BottomNavUtils.class.getSimpleName();

    /**
     * The local broadcast the event home answers by showing the state of {@code navBackstack}.
     */
    private static final String NAV_EVENT = "BottomNavigationNavFragment#navEvent";

    private BottomNavUtils() {
    }

    /**
     * Brings the bottom navigation in line with the fragment stack after it changed: the navs that
     * are neither on the back stack nor a tab of the event home leave {@code navBackstack}, and the
     * event home is told when any did.
     */
    public static void onNavigationUpdated(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        Set<String> open = new HashSet<>();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            open.add(fragmentManager.getBackStackEntryAt(i).getName());
        }
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof BottomNavigationNavFragment) {
                for (NavDoc tab : ((BottomNavigationNavFragment) fragment).getTopLevelNavs()) {
                    open.add(tab.getId());
                }
            }
        }
        List<String> navBackstack = BottomNavigationNavFragment.navBackstack;
        if (navBackstack.retainAll(open)) {
            PrireRoLog.d(TAG, "Bottom navigation back stack now " + navBackstack);
            LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(new Intent(NAV_EVENT));
        }
    }

    /**
     * After {@code count} entries left the fragment back stack: drops the bottom navigation's
     * entries that left with them.
     */
    public static void popBackstack(int count) {
        if (count > 0) {
            onNavigationUpdated(PrireRoApplication.getInstance().getJsFragmentManager());
        }
    }

    /**
     * Removes the bottom navigation (the event home) from the fragment manager.
     */
    public static void remove(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof BottomNavigationNavFragment) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
        BottomNavigationNavFragment.navBackstack.clear();
    }
}
