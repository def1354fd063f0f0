package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://flushreplications: makes pending replications run now.
 */
public class FlushReplicationsFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
