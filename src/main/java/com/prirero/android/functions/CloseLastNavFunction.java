package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://closeLastNav: closes the top nav.
 */
public class CloseLastNavFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
