package com.prirero.android.dialogs;

import android.app.AlertDialog;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;

/**
 * An error message in a dialog with one dismiss button, shown over the visible activity.
 */
public class ErrorDialog {

    public void show(String message) {
        AppHelper.runOnUiThread(() -> AppHelper.onActivityVisible(fm -> new AlertDialog.Builder(PrireRoApplication.getInstance().getJsActivityContext())
                .setTitle(TrHelper.getInstance().findBundled("general.error"))
                .setMessage(message)
                .setPositiveButton(TrHelper.getInstance().findBundled("general.dismiss"), null)
                .show()));
    }
}
