/*
 * Asks a yes/no question from any thread. The dialog is built on the UI thread once an activity is
 * visible, on the JS activity's context, and the caller's click listeners go on its buttons.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;

/**
 * A question with Yes and No buttons, shown over the visible activity.
 */
public class YesNoDialog {

    public void showSelf(String title, String message, DialogInterface.OnClickListener onYes) {
        // No listener for No, so that button only dismisses the dialog.
        showSelf(title, message, onYes, null);
    }

    public void showSelf(String title, String message, DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
        AppHelper.runOnUiThread(() -> AppHelper.onActivityVisible(fm -> new AlertDialog.Builder(PrireRoApplication.getInstance().getJsActivityContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(TrHelper.getInstance().findBundled("general.yes"), onYes)
                .setNegativeButton(TrHelper.getInstance().findBundled("general.no"), onNo)
                .show()));
    }
}
