package com.prirero.android.helpers;

import android.support.design.widget.TextInputLayout;

import com.prirero.android.R;

/**
 * Rates a new password's strength, shows it on its TextInputLayout and stores it there as the tag
 * R.id.password_strength (an int, 0 = too weak).
 */
public class PasswordCheckerHelper {

    private static final int MIN_LENGTH = 8;

    private final TextInputLayout passwordLayout;

    public PasswordCheckerHelper(TextInputLayout passwordLayout) {
        this.passwordLayout = passwordLayout;
    }

    public void checkPassword(String password) {
        int strength = rate(password);
        passwordLayout.setTag(R.id.password_strength, strength);
        passwordLayout.setError(strength == 0 ? TrHelper.getInstance().findBundled("account.password_stronger") : null);
    }

    /**
     * 0 when shorter than 8 characters or of one kind only (letters, digits or others), else 1 to 3, one per kind.
     */
    static int rate(String password) {
        if (password == null || password.length() < MIN_LENGTH) {
            return 0;
        }
        boolean letter = false;
        boolean digit = false;
        boolean other = false;
        for (char c : password.toCharArray()) {
            letter |= Character.isLetter(c);
            digit |= Character.isDigit(c);
            other |= !Character.isLetterOrDigit(c);
        }
        int kinds = (letter ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        return kinds < 2 ? 0 : kinds;
    }
}
