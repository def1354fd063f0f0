package com.prirero.android.models.enums;

import android.net.Uri;

/**
 * The scheme of a document location.
 */
public enum UriScheme {
    FILE("file"),
    HTTP("http"),
    HTTPS("https"),
    UNKNOWN(null);

    private final String scheme;

    UriScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * The scheme of the URI (any case); UNKNOWN for a missing or other scheme, never null.
     */
    public static UriScheme fromUriString(String uriString) {
        String scheme = uriString == null ? null : Uri.parse(uriString).getScheme();
        for (UriScheme uriScheme : values()) {
            if (uriScheme.scheme != null && uriScheme.scheme.equalsIgnoreCase(scheme)) {
                return uriScheme;
            }
        }
        return UNKNOWN;
    }
}
