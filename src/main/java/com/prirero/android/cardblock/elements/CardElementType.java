/*
 * Maps card element type strings to constants with a case-insensitive scan, falling back to
 * UNKNOWN.
 */
package com.prirero.android.cardblock.elements;

public enum CardElementType {
    MEDIATEXT("media-text"),
    TEXT("text"),
    IMAGE("image"),
    VIDEO("video"),
    ACTIONS("actions"),
    CAROUSEL("carousel"),
    DIVIDER("divider"),
    UNKNOWN("unknown");

    private String type;

    CardElementType(String type) {
        this.type = type;
    }

    public static CardElementType fromString(String type) {
        for (CardElementType cardElementType : CardElementType.values()) {
            if (cardElementType.type.equalsIgnoreCase(type)) {
                return cardElementType;
            }
        }
        // Also reached for null input, since equalsIgnoreCase(null) is false for every constant.
        return UNKNOWN;
    }
}
