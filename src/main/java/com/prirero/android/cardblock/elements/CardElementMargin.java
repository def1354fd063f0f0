package com.prirero.android.cardblock.elements;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Margins of a card element, in dp.
 */
public class CardElementMargin {

    @JsonProperty("left")
    private int leftMargin;

    @JsonProperty("top")
    private int topMargin;

    @JsonProperty("right")
    private int rightMargin;

    @JsonProperty("bottom")
    private int bottomMargin;

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }
}
