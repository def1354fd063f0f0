package com.prirero.android.dialogs;

/**
 * An error message in a dialog with one dismiss button, shown over the visible activity.
 */
public class ErrorDialog {

    public void show(String message) {
        throw new UnsupportedOperationException();
    }
}
