/*
 * Reports an error to the user as a toast or a dialog: both build the same message, log it as a
 * warning, then show it on the UI thread.
 */
package com.prirero.android.helpers;

import android.widget.Toast;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.dialogs.ErrorDialog;
import com.prirero.android.utils.PrireRoLog;

/**
 * Tells the user of an error: the translated text of a key, followed by the error's code.
 */
public final class ErrorUiNotifier {
    private static final String TAG = ErrorUiNotifier.class.getSimpleName();

    private ErrorUiNotifier() {}

    public static void toast(int code, String trKey) {
        final String message = getMessage(code, trKey);
        PrireRoLog.w(TAG, message);
        // Only the showing waits for the UI thread; the message is built and logged on the
        // caller's.
        AppHelper.runOnUiThread(() -> Toast.makeText(PrireRoApplication.getInstance(), message, Toast.LENGTH_LONG).show());
    }

    public static void showDialog(int code, String trKey) {
        final String message = getMessage(code, trKey);
        PrireRoLog.w(TAG, message);
        AppHelper.runOnUiThread(() -> new ErrorDialog().show(message));
    }

    private static String getMessage(int code, String trKey) {
        // For code 42 and a key translated as "No network", the message reads "No network (42)".
        return TrHelper.getInstance().find(trKey) + " (" + code + ")";
    }
}
