package com.prirero.android.cardblock.elements;

import android.view.View;

/**
 * One element of a card block: set up from its config, then drawn as a view in the card.
 */
public interface CardElement {

    void setupView();

    View getView();

    CardElementType getElementType();
}
