package com.prirero.android.cardblock.elements.image;

import android.view.View;

import com.prirero.android.cardblock.elements.CardElementConfig;
import com.prirero.android.cardblock.elements.CardElementImpl;

/**
 * Card element drawing a image.
 */
public class ImageElementViewImpl extends CardElementImpl<CardElementConfig> {

    @Override
    public void setupView() {
        throw new UnsupportedOperationException();
    }

    @Override
    public View getView() {
        throw new UnsupportedOperationException();
    }
}
