package com.prirero.android.cardblock.elements.carousel;

import android.graphics.Color;

import com.google.common.base.Strings;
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
        if (config == null) {
            config = new CarouselElementConfig();
        }
        view.setMargin(config.getMargin());
        view.setBackgroundColor(config.getBackgroundColor(Color.TRANSPARENT));
        if (config.title == null || Strings.isNullOrEmpty(config.title.getText())) {
            view.disableTitle();
        } else {
            view.enableTitle();
            view.setTitle(config.title.getText());
            view.setTitleColor(config.title.getColor(Color.BLACK));
            view.setTitleFontSize(config.title.getFontSize());
            view.setTitleFontStyle(config.title.getStyle());
        }
        if (config.detail == null || Strings.isNullOrEmpty(config.detail.getText())) {
            view.disableDetail();
        } else {
            view.enableDetail();
            view.setDetailLabel(config.detail.getText());
            view.setDetailLabelColor(config.detail.getColor(Color.GRAY));
            view.setDetailLabelFontSize(config.detail.getFontSize());
            view.setDetailLabelFontStyle(config.detail.getStyle());
        }
        if (config.detailAction != null) {
            view.enableDetailAction();
            view.setDetailAction(config.detailAction);
        } else {
            view.disableDetailAction();
        }
        if (config.children == null || config.children.isEmpty()) {
            view.disablePagerContainer();
        } else {
            view.enablePagerContainer();
            view.setChildHeight(config.childHeight);
            view.setChildWeight(config.childWeight);
            view.setChilds(config.children);
        }
    }
}
