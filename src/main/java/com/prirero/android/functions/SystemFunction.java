package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles a URI of any scheme other than prirero (and prirero:// with no authority): hands it to the system.
 */
public class SystemFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
