/*
 * Pops the top back-stack entry of the visible activity on the UI thread, then pops one matching
 * entry from the bottom nav's stack.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.helpers.AppHelper;
import com.prirero.android.utils.BottomNavUtils;

/**
 * Handles prirero://closeLastNav: closes the top nav.
 */
public class CloseLastNavFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        AppHelper.runOnUiThread(() -> AppHelper.onActivityVisible(fragmentManager -> {
            // The count check leaves an empty stack untouched. BottomNavUtils is popped only after
            // a successful pop, which keeps both stacks in step.
            if (fragmentManager.getBackStackEntryCount() > 0 && fragmentManager.popBackStackImmediate()) {
                BottomNavUtils.popBackstack(1);
            }
        }));
    }
}
