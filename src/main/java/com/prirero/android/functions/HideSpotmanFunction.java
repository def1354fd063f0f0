package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://hidespotman: hides the floating spotman menu if the app shows one. The fragment may be null.
 */
public class HideSpotmanFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
