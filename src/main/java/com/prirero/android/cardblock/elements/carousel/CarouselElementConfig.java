package com.prirero.android.cardblock.elements.carousel;

import com.prirero.android.cardblock.elements.CardElementConfig;

/**
 * "config" of a carousel card element, read by CarouselElementPresenterImpl.
 */
public class CarouselElementConfig extends CardElementConfig {
}
