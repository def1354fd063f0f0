/*
 * Shows a translated offline notice whose OK button has no listener and only dismisses the dialog.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.prirero.android.helpers.TrHelper;

/**
 * Tells the user that the device is offline.
 */
public class NoInternetDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built on the hosting activity, so the fragment must be attached when the dialog is
        // created.
        return new AlertDialog.Builder(getActivity())
                .setMessage(TrHelper.getInstance().findBundled("account.no_connectivity"))
                .setPositiveButton(TrHelper.getInstance().findBundled("general.ok"), null)
                .create();
    }
}
