package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://alert: shows an alert dialog described by the parameters.
 */
public class AlertFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
