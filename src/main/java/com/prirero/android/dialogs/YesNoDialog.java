package com.prirero.android.dialogs;

import android.content.DialogInterface;

/**
 * A question with Yes and No buttons, shown over the visible activity.
 */
public class YesNoDialog {

    public void showSelf(String title, String message, DialogInterface.OnClickListener onYes) {
        throw new UnsupportedOperationException();
    }

    public void showSelf(String title, String message, DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
        throw new UnsupportedOperationException();
    }
}
