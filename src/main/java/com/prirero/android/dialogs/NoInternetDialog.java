package com.prirero.android.dialogs;

import android.support.v4.app.DialogFragment;

/**
 * Tells the user that the device is offline.
 */
public class NoInternetDialog extends DialogFragment {
}
