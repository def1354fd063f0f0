package com.prirero.android.ui.views;

import android.view.View;

/**
 * Holds the root and the looked-up views of a nav fragment's view.
 */
public class NavFragmentViewHolder {

    protected final View view;

    public NavFragmentViewHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
