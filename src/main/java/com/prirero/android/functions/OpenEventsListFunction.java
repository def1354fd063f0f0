package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.R;
import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.utils.BottomNavUtils;

/**
 * Handles prirero://openeventslist: leaves the event's screens (its navs and home) and shows the
 * app's events list (the fragment tagged "events").
 */
public class OpenEventsListFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        AppHelper.runOnUiThread(() -> AppHelper.onActivityVisible(fragmentManager -> {
            FragmentHelper.clearFragmentsBackStack(fragmentManager, "openeventslist");
            BottomNavUtils.remove(fragmentManager);
            if (fragmentManager.findFragmentByTag("events") == null) {
                fragmentManager.beginTransaction()
                        .add(R.id.fullscreen_container, new EventListFragment(), "events")
                        .commit();
            }
        }));
    }
}
