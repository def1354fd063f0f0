package com.prirero.android.utils.analytics.properties;

/**
 * Properties of a login analytics event.
 */
public final class LoginProperty {

    private LoginProperty() {
    }

    /**
     * Outcome of a login attempt.
     */
    public enum State {
        Ok, Ko
    }
}
