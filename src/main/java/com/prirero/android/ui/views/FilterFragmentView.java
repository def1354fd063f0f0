/*
 * Wraps the filter screen's views, found in a root layout, and forwards the adapter, the click
 * listeners and the spinner's visibility to them; the caller supplies the adapter and handles the
 * clicks.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.prirero.android.R;
import com.prirero.android.ui.elements.FilterExpandableAdapter;

/**
 * The filter screen's view: an expandable list of filters and their choices, and a spinner shown
 * while the choices are saved.
 */
public class FilterFragmentView {

    private final ExpandableListView expandableListView;
    private final ProgressBar spinner;

    /**
     * The root must contain filtersList and filtersSpinner; otherwise these fields are null and
     * the later calls throw.
     */
    public FilterFragmentView(ViewGroup root) {
        expandableListView = root.findViewById(R.id.filtersList);
        spinner = root.findViewById(R.id.filtersSpinner);
    }

    public void setAdapter(FilterExpandableAdapter adapter) {
        expandableListView.setAdapter(adapter);
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
        expandableListView.setOnChildClickListener(listener);
    }

    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        expandableListView.setOnGroupClickListener(listener);
    }

    public long[] getCheckedItemIds() {
        return expandableListView.getCheckedItemIds();
    }

    /**
     * Exposes the list itself for calls these wrappers do not cover.
     */
    public ExpandableListView getExpandableListView() {
        return expandableListView;
    }

    public void showSpinner() {
        spinner.setVisibility(View.VISIBLE);
    }

    public void hideSpinner() {
        // GONE rather than INVISIBLE, so the hidden spinner takes no space in the layout.
        spinner.setVisibility(View.GONE);
    }
}
