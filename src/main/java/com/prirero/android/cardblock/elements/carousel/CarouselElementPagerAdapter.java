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

    /**
     * The page's share of the pager's width: the card weight (1 when none is set).
     */
    @Override
    public float getPageWidth(int position) {
        return cardWeight > 0 ? (float) cardWeight : 1f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CardBlockCreator blockCreator = blockCreators.get(position);
        blockCreator.setupBlockView();
        blockCreator.themeBlockView();
        ViewGroup blockView = blockCreator.getBlockView();
        if (blockView.getParent() != null) {
            ((ViewGroup) blockView.getParent()).removeView(blockView);
        }
        blockView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                cardHeight > 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(blockView);
        return blockView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
