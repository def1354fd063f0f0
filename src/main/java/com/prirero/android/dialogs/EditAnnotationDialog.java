package com.prirero.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Dialog editing the text of an existing PDF annotation; its cancel button deletes the annotation.
 * Same arguments as NewAnnotationDialog.
 */
public class EditAnnotationDialog extends NewAnnotationDialog {

    protected EditAnnotationDialogListener editAnnotationListener;

    public void setEditAnnotationListener(EditAnnotationDialogListener editAnnotationListener) {
        this.editAnnotationListener = editAnnotationListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        throw new UnsupportedOperationException();
    }

    /**
     * Told of the edit dialog's OK and cancel (delete) buttons.
     */
    public interface EditAnnotationDialogListener {
        void onEditOkButton(String text);

        void onEditCancelButton();
    }
}
