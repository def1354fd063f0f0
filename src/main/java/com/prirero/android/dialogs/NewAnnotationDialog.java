package com.prirero.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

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
        throw new UnsupportedOperationException();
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
