/*
 * A DialogFragment with one text field whose events all go to a listener. buildDialog makes the
 * title, the field and the OK button, and onCreateDialog adds cancel. OK passes through onOk, so a
 * subclass can send it elsewhere. The listener must be set before the dialog is shown, because
 * each callback uses it with no null check.
 */
package com.prirero.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.prirero.android.helpers.TrHelper;

/**
 * Dialog asking for the text of a new PDF annotation. Arguments: "ANNOTATION_TITLE_ARG",
 * "ANNOTATION_HINT_ARG" and "ANNOTATION_TEXT_ARG" (the text it starts with).
 */
public class NewAnnotationDialog extends DialogFragment {

    protected NewAnnotationDialogListener newAnnotationListener;

    public void setNewAnnotationListener(NewAnnotationDialogListener newAnnotationListener) {
        this.newAnnotationListener = newAnnotationListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog()
                .setNegativeButton(TrHelper.getInstance().find("general.cancel"), (dialog, which) -> newAnnotationListener.onCancelButton())
                .create();
    }

    /**
     * The dialog's title, text field and OK button.
     */
    protected AlertDialog.Builder buildDialog() {
        final EditText text = new EditText(getActivity());
        // With an id, the field's text takes part in saving and restoring view state.
        text.setId(android.R.id.edit);
        text.setHint(getArguments().getString("ANNOTATION_HINT_ARG"));
        text.setText(getArguments().getString("ANNOTATION_TEXT_ARG"));
        // The watcher is added after setText, so the starting text does not reach onTextChanged;
        // each later edit sends the whole current text.
        text.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                newAnnotationListener.onTextChanged(s.toString());
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("ANNOTATION_TITLE_ARG"))
                .setView(text)
                .setPositiveButton(TrHelper.getInstance().find("general.ok"), (dialog, which) -> onOk(text.getText().toString()));
    }

    /**
     * Overridden where OK must reach another listener.
     */
    protected void onOk(String text) {
        newAnnotationListener.onOkButton(text);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after either button and after any other dismissal, so a button callback is followed
        // by onDialogDismissed.
        newAnnotationListener.onDialogDismissed();
    }

    /**
     * Told of the dialog's buttons, of each change of its text and of its dismissal.
     */
    public interface NewAnnotationDialogListener {
        void onOkButton(String text);

        void onCancelButton();

        void onTextChanged(String text);

        void onDialogDismissed();
    }
}
