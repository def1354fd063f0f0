package com.prirero.android.cardblock.elements.carousel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.cardblock.CardBlockCreator;

import java.util.List;

/**
 * Pages of a carousel card element: one child card block per page.
 */
public class CarouselElementPagerAdapter extends PagerAdapter {

    private final List<CardBlockCreator> blockCreators;
    private double cardWeight;
    private int cardHeight;

    public CarouselElementPagerAdapter(List<CardBlockCreator> blockCreators) {
        this.blockCreators = blockCreators;
    }

    public void setCardWeight(double cardWeight) {
        this.cardWeight = cardWeight;
    }

    public void setCardHeight(int cardHeight) {
        this.cardHeight = cardHeight;
    }

    @Override
    public int getCount() {
        return blockCreators.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException();
    }
}
