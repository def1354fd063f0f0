package com.prirero.android.functions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.BottomNavUtils;

import java.util.Map;

/**
 * Handles prirero://openorupdatenav: updates the nav with the given id if it is added, else opens it.
 * An added nav (and the navs above it) makes way for the nav made from the new params, on top.
 */
public class OpenOrUpdateNavFunction extends OpenNavFunction {
    @Override
    public void execute(Fragment mFrg) {
        Map<String, Object> params = getParameters();
        String navDocId = params == null ? null : CouchTyper.toString(params.get("_id"));
        AppHelper.runOnUiThread(() -> AppHelper.onActivityVisible(fragmentManager -> {
            if (navDocId != null && fragmentManager.findFragmentByTag(navDocId) != null) {
                int countBefore = fragmentManager.getBackStackEntryCount();
                fragmentManager.popBackStackImmediate(navDocId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                BottomNavUtils.popBackstack(countBefore - fragmentManager.getBackStackEntryCount());
                // An update is no repeat: the same nav doc opens again at once.
                setLastNavDoc(null);
            }
            super.execute(mFrg);
        }));
    }
}
