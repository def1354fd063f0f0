package com.prirero.android.functions;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.utils.BottomNavUtils;

public class ResetNavigationFunction extends UIPrireRoFunction {

    /**
     * Clears the fragment and bottom navigation back stacks and hides the spotman menu.
     *
     * @param root Current fragment from where the method was called
     */
    @Override
    public void execute(final Fragment root) {
        // Every step runs once a fragment manager is available. The bottom-nav stack is cleared
        // before the broadcast and update, so listeners see it empty.
        AppHelper.onActivityVisible(fragmentManager -> {
            FragmentHelper.clearFragmentsBackStack(fragmentManager);
            //clear bottom nav backstack
            BottomNavigationNavFragment.navBackstack.clear();
            LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(new Intent(BottomNavigationNavFragment.NAV_EVENT_ACTION));
            BottomNavUtils.onNavigationUpdated(fragmentManager);
            new HideSpotmanFunction().execute(root);
        });
    }
}
