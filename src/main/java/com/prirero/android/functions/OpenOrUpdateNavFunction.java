package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://openorupdatenav: updates the nav with the given id if it is added, else opens it.
 */
public class OpenOrUpdateNavFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
