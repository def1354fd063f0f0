package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://openappsettings: opens the system settings page of this app.
 */
public class OpenAppSettingsFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
