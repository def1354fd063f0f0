/*
 * Builds an alert listing each legal requirement as its title, followed by ": " and its URL when
 * one is given, one per line, with bundled texts for the title and buttons. Accepting runs the
 * callback given to newInstance; cancelling just closes the dialog.
 */
package com.prirero.android.legalrequirements.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.data.LegalRequirement;

import java.util.List;

/**
 * Shows the legal requirements given in the argument "legal_requirements" and runs the callback
 * when the user accepts them.
 */
public class EventPolicyDialog extends DialogFragment {

    private Runnable onAccepted;

    public static EventPolicyDialog newInstance(Runnable onAccepted) {
        EventPolicyDialog dialog = new EventPolicyDialog();
        // The callback is kept in a field only; newInstance sets no arguments, so the caller must
        // add the "legal_requirements" list before the dialog is shown.
        dialog.onAccepted = onAccepted;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder();
        for (LegalRequirement requirement : (List<LegalRequirement>) getArguments().getSerializable("legal_requirements")) {
            text.append(requirement.title).append(requirement.url == null ? "" : ": " + requirement.url).append('\n');
        }
        TrHelper trHelper = TrHelper.getInstance();
        return new AlertDialog.Builder(getActivity())
                .setTitle(trHelper.findBundled("login.legal_requirements.title"))
                .setMessage(text.toString().trim())
                .setNegativeButton(trHelper.findBundled("general.cancel"), null)
                .setPositiveButton(trHelper.findBundled("login.legal_requirements.accept"), (dialog, which) -> {
                    // With no callback, accepting only closes the dialog.
                    if (onAccepted != null) {
                        onAccepted.run();
                    }
                })
                .create();
    }
}
