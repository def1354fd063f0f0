package com.prirero.android.cardblock.elements.carousel;

import com.prirero.android.cardblock.elements.carousel.CarouselElementContract.CarouselElementPresenter;
import com.prirero.android.cardblock.elements.carousel.CarouselElementContract.CarouselElementView;

/**
 * Presenter of the carousel card element: turns its config into calls to the view's setters.
 */
public class CarouselElementPresenterImpl implements CarouselElementPresenter {

    private final CarouselElementView view;

    public CarouselElementPresenterImpl(CarouselElementView view) {
        this.view = view;
    }

    @Override
    public void setup(CarouselElementConfig config) {
        throw new UnsupportedOperationException();
    }
}
