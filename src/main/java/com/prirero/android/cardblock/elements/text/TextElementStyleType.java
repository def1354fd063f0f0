/*
 * Maps a text style name from card JSON to an Android Typeface style constant, which
 * TextView.setTypeface takes as its style argument; unknown or missing names fall back to NORMAL.
 */
package com.prirero.android.cardblock.elements.text;

import android.graphics.Typeface;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Font style of a card element's text.
 */
public enum TextElementStyleType {
    NORMAL(Typeface.NORMAL),
    BOLD(Typeface.BOLD),
    ITALIC(Typeface.ITALIC),
    BOLD_ITALIC(Typeface.BOLD_ITALIC);

    private final int typefaceStyle;

    TextElementStyleType(int typefaceStyle) {
        this.typefaceStyle = typefaceStyle;
    }

    public int getTypefaceStyle() {
        return typefaceStyle;
    }

    /**
     * "bold", "bold_italic", … in any case; anything else is NORMAL.
     */
    @JsonCreator
    public static TextElementStyleType fromString(String style) {
        for (TextElementStyleType type : values()) {
            if (type.name().equalsIgnoreCase(style)) {
                return type;
            }
        }
        // Null also ends here, since equalsIgnoreCase(null) is false: null or "underline" both
        // give NORMAL.
        return NORMAL;
    }
}
