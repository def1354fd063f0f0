/*
 * Shows a numeric password field in a dialog that closes only when the entered text equals the
 * code passed to newInstance.
 */
package com.prirero.android.lock.app.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.prirero.android.helpers.TrHelper;

/**
 * The app lock: it stays until its code is entered.
 */
public class AppLockDialog extends DialogFragment {

    public static final String TAG = "app_lock";

    public static AppLockDialog newInstance(String code) {
        AppLockDialog dialog = new AppLockDialog();
        Bundle args = new Bundle();
        args.putString("code", code);
        dialog.setArguments(args);
        // Not cancellable, so the back key and touches outside leave the lock shown.
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        String code = getArguments().getString("code");
        EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setOnEditorActionListener((view, actionId, event) -> {
            // Checked on each editor action, such as the keyboard's done key; a wrong code leaves
            // the text and the dialog in place.
            if (view.getText().toString().equals(code)) {
                dismiss();
            }
            // Returning true marks the action handled whether or not the code matched.
            return true;
        });
        return new AlertDialog.Builder(getContext())
                .setTitle(TrHelper.getInstance().find("lock.enter_code"))
                .setView(input)
                .create();
    }
}
