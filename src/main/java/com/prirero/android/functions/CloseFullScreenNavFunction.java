package com.prirero.android.functions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.utils.BottomNavUtils;

/**
 * Handles prirero://closefullscreennav: removes the nav shown in the fullscreen container, i.e. the
 * top nav when it was opened fullscreen (a fullscreen nav doc, on a tablet); else nothing happens.
 */
public class CloseFullScreenNavFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        AppHelper.runOnUiThread(() -> AppHelper.onActivityVisible(fragmentManager -> {
            Fragment top = fragmentManager.findFragmentById(R.id.fullscreen_container);
            if (!(top instanceof NavFragment) || top.getTag() == null || !PrireRoApplication.getInstance().isTablet()) {
                return;
            }
            NavFragment<?, ?> navFragment = (NavFragment<?, ?>) top;
            if (navFragment.getNavDoc() != null && navFragment.getNavDoc().isFullscreen()) {
                int countBefore = fragmentManager.getBackStackEntryCount();
                fragmentManager.popBackStackImmediate(top.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                BottomNavUtils.popBackstack(countBefore - fragmentManager.getBackStackEntryCount());
            }
        }));
    }
}
