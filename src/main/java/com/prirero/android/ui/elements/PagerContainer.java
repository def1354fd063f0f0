package com.prirero.android.ui.elements;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

/**
 * A frame around a ViewPager that lets the neighbouring pages show at its edges (a carousel).
 */
public class PagerContainer extends FrameLayout {

    private ViewPager viewPager;

    public PagerContainer(Context context) {
        super(context);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
