package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;

/**
 * Opens a nav document after clearing the fragment back stack.
 */
public class PresentNavFunction extends OpenNavFunction {
    /**
     * {@inheritDoc}
     */
    @Override
    public void addTopFragment(Fragment newFragment, String tag, boolean fullScreenRequired) {
        // Clearing and hiding run through onActivityVisible with its fragment manager. The new
        // fragment is added by the superclass after this call is made.
        AppHelper.onActivityVisible(fragmentManager -> {
            FragmentHelper.clearFragmentsBackStack(fragmentManager, "presentnav");
            // Need to hide the spotman menu for this function (but only hide it for this function).
            new HideSpotmanFunction().execute(null);
        });

        super.addTopFragment(newFragment, tag, fullScreenRequired);
    }
}
