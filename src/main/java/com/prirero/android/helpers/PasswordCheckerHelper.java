package com.prirero.android.helpers;

import android.support.design.widget.TextInputLayout;

/**
 * Rates a new password's strength, shows it on its TextInputLayout and stores it there as the tag
 * R.id.password_strength (an int, 0 = too weak).
 */
public class PasswordCheckerHelper {

    private final TextInputLayout passwordLayout;

    public PasswordCheckerHelper(TextInputLayout passwordLayout) {
        this.passwordLayout = passwordLayout;
    }

    public void checkPassword(String password) {
        throw new UnsupportedOperationException();
    }
}
