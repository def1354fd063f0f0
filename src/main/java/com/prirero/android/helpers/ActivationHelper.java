package com.prirero.android.helpers;

/**
 * Texts of the activation configuration, made ready to show for the app's branding.
 */
public final class ActivationHelper {

    private ActivationHelper() {
    }

    /**
     * The translation of the text when it is a translation key, else the text itself; null stays null.
     */
    public static String translateBranding(String text) {
        return text == null ? null : TrHelper.getInstance().find(text);
    }
}
