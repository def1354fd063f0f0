/*
 * Moves navigation back to the screen named by the "_id" parameter. The home ids reset the whole
 * stack and notify listeners. Any other id pops the fragment back stack down to that named entry
 * and keeps the bottom-navigation history in step with the number of entries removed.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.reporting.CrittercismSentry;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.PrireRoLog;

class ShowNavFunction extends UIPrireRoFunction {
    @Override
    public void execute(final Fragment mFragment) {
        // Expects "_id" to be present and a String; it is used both as the back-stack entry name
        // and for the home check.
        String navDocId = (String) getParameters().get("_id");

        FragmentManager fmgr = mFragment.getFragmentManager();

        // Both home ids get the full reset instead of a named pop.
        if (navDocId.equals("nav_home1") || navDocId.equals("nav_home")) {
            try {
                FragmentHelper.clearFragmentsBackStack(fmgr, "shownav 'home'");
                // The bottom-navigation history is cleared together with the fragment stack so the
                // two stay aligned.
                BottomNavigationNavFragment.navBackstack.clear();
                // The broadcast goes through the application-wide LocalBroadcastManager, so
                // receivers registered for NAV_EVENT_ACTION hear about the reset.
                LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(new Intent(BottomNavigationNavFragment.NAV_EVENT_ACTION));
                BottomNavUtils.onNavigationUpdated(mFragment.getFragmentManager());
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to pop backstack to " + navDocId, e);
            }
        }
        else {
            try {
                CrittercismSentry.leaveBreadcrumb("Going back to " + navDocId + ". Caused by shownav.");
                int countBefore = fmgr.getBackStackEntryCount();
                // Flags 0 pops the entries above the named one but keeps the named entry itself;
                // an unknown name pops nothing.
                fmgr.popBackStackImmediate(navDocId, 0);
                int countAfter = fmgr.getBackStackEntryCount();
                // Example: 5 entries with the target at position 2 leaves 3, so 2 is passed on; if
                // nothing was popped, 0 is passed.
                BottomNavUtils.popBackstack(countBefore - countAfter);
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to pop backstack to " + navDocId, e);
            }
        }
    }
}
