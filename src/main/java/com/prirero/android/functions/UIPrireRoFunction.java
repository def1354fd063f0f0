package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.helpers.FragmentHelper;

/**
 * Base of the functions that change the fragment stack of the visible activity.
 */
public abstract class UIPrireRoFunction extends PrireRoFunction {

    /**
     * Adds the fragment on top, with tag and back-stack name both {@code tag}; in the fullscreen
     * container when {@code fullScreenRequired}; on the UI thread, once the activity is visible.
     */
    public void addTopFragment(Fragment newFragment, String tag, boolean fullScreenRequired) {
        FragmentHelper.addTopFragment(newFragment, tag, fullScreenRequired);
    }
}
