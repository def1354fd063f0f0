package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.utils.PrireRoLog;

/**
 * Handles prirero://hidespotman: hides the floating spotman menu if the app shows one. The fragment may be null.
 */
public class HideSpotmanFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        // The app shows no spotman menu, so there is nothing to hide.
        PrireRoLog.d(TAG, "No spotman menu to hide");
    }
}
