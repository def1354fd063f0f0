package com.prirero.android.helpers;

/**
 * Texts of the activation configuration, made ready to show for the app's branding.
 */
public final class ActivationHelper {

    private ActivationHelper() {
    }

    public static String translateBranding(String text) {
        throw new UnsupportedOperationException();
    }
}
