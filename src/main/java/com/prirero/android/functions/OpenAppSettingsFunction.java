/*
 * Opens the system's application details screen for this app.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.prirero.android.helpers.AppHelper;

/**
 * Handles prirero://openappsettings: opens the system settings page of this app.
 */
public class OpenAppSettingsFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        // The package: URI carries the app id. The new-task flag and the missing-handler logging
        // come from SystemFunction.startActivity.
        SystemFunction.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", AppHelper.getAppId(), null)));
    }
}
