package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Runs for an unknown prirero:// authority, or when a handler cannot be created: does nothing.
 */
public class EmptyFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        // Nothing to do.
    }
}
