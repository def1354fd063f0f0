package com.prirero.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.prirero.android.helpers.TrHelper;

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
        return buildDialog()
                .setNegativeButton(TrHelper.getInstance().find("general.delete"), (dialog, which) -> editAnnotationListener.onEditCancelButton())
                .create();
    }

    @Override
    protected void onOk(String text) {
        editAnnotationListener.onEditOkButton(text);
    }

    /**
     * Told of the edit dialog's OK and cancel (delete) buttons.
     */
    public interface EditAnnotationDialogListener {
        void onEditOkButton(String text);

        void onEditCancelButton();
    }
}
