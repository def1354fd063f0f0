package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://closefullscreennav: removes the nav shown in the fullscreen container.
 */
public class CloseFullScreenNavFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
