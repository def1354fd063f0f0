package com.prirero.android.helpers;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small view helpers.
 */
public final class ViewHelper {
    private static final String TAG = ViewHelper.class.getSimpleName();

    private ViewHelper() {}

    /**
     * Gives the view the theme's touch feedback background (borderless or bounded).
     */
    public static void setBackgroundSelector(View view, boolean borderless) {
        TypedValue outValue = new TypedValue();
        int attr = borderless ? android.R.attr.selectableItemBackgroundBorderless : android.R.attr.selectableItemBackground;
        view.getContext().getTheme().resolveAttribute(attr, outValue, true);
        view.setBackgroundResource(outValue.resourceId);
    }

    /**
     * Adds a one-pixel line of the colour ("#969696") across the group.
     */
    public static void addSeparatorLine(ViewGroup parent, String color) {
        View line = new View(parent.getContext());
        line.setBackgroundColor(Color.parseColor(color));
        parent.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }
}
