package com.prirero.android.cardblock.elements.text;

import android.view.View;

import com.prirero.android.cardblock.elements.CardElementConfig;
import com.prirero.android.cardblock.elements.CardElementImpl;

/**
 * Card element drawing a text.
 */
public class TextElementViewImpl extends CardElementImpl<CardElementConfig> {

    @Override
    public void setupView() {
        throw new UnsupportedOperationException();
    }

    @Override
    public View getView() {
        throw new UnsupportedOperationException();
    }
}
