package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://vibrate: vibrates the device.
 */
public class VibrateFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
