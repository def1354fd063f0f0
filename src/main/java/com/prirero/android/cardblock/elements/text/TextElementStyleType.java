package com.prirero.android.cardblock.elements.text;

/**
 * Font style of a card element's text.
 */
public enum TextElementStyleType {
    NORMAL,
    BOLD,
    ITALIC,
    BOLD_ITALIC
}
