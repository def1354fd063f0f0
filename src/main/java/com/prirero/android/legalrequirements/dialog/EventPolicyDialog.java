package com.prirero.android.legalrequirements.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Shows the legal requirements given in the argument "legal_requirements" and runs the callback
 * when the user accepts them.
 */
public class EventPolicyDialog extends DialogFragment {

    private Runnable onAccepted;

    public static EventPolicyDialog newInstance(Runnable onAccepted) {
        EventPolicyDialog dialog = new EventPolicyDialog();
        dialog.onAccepted = onAccepted;
        return dialog;
    }
}
