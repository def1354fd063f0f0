/*
 * Backs an expandable list of filters with checkable choices. The picks live in one map from
 * filter id to choice ids, seeded from a copy of the given selection. setClicked and clear change
 * that map and call notifyDataSetChanged, and getChildView reads it for each row's check mark, so
 * the check state comes from this map and not from the list view. getCheckedPositions hands out a
 * copy.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.prirero.android.models.FiltersDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter screen's list: one group per filter, one checkable child per choice. It keeps the
 * picked choices as filter id to choice ids, starting from the document's selection.
 */
public class FilterExpandableAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final List<FiltersDocument.Filter> filters;
    /**
     * The lists are copied in and copied out, so neither the caller's selection nor a returned map
     * shares state with this one.
     */
    private final Map<String, List<String>> checked = new HashMap<>();

    public FilterExpandableAdapter(Context context, List<FiltersDocument.Filter> filters, Map<String, List<String>> selectedFilterChoices) {
        this.inflater = LayoutInflater.from(context);
        // A null filter list shows as no groups.
        this.filters = filters != null ? filters : new ArrayList<>();
        if (selectedFilterChoices != null) {
            for (Map.Entry<String, List<String>> entry : selectedFilterChoices.entrySet()) {
                if (entry.getValue() != null) {
                    // Entries with a null list are skipped; an empty list is kept as it is.
                    checked.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                }
            }
        }
    }

    /**
     * Unpicks every choice.
     */
    public void clear() {
        checked.clear();
        notifyDataSetChanged();
    }

    /**
     * Toggles a choice.
     */
    public void setClicked(int groupPosition, int childPosition) {
        String filterId = getGroup(groupPosition).getId();
        String choiceId = getChild(groupPosition, childPosition).getId();
        List<String> choices = checked.get(filterId);
        // The first pick in this filter starts its list.
        if (choices == null) {
            choices = new ArrayList<>();
            checked.put(filterId, choices);
        }
        // remove returns false when the id was absent, so one call both unpicks and picks: with f
        // mapped to [a], tapping a leaves [], and tapping b instead gives [a, b].
        if (!choices.remove(choiceId)) {
            choices.add(choiceId);
        }
        // A filter whose last choice was unpicked leaves the map, so toggling never leaves an
        // empty list behind.
        if (choices.isEmpty()) {
            checked.remove(filterId);
        }
        notifyDataSetChanged();
    }

    /**
     * The picked choices: filter id to the ids of its picked choices (a copy).
     */
    public Map<String, List<String>> getCheckedPositions() {
        Map<String, List<String>> copy = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : checked.entrySet()) {
            // Each list is copied too, so callers can change the result without touching the
            // adapter.
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    private boolean isChecked(int groupPosition, int childPosition) {
        List<String> choices = checked.get(getGroup(groupPosition).getId());
        return choices != null && choices.contains(getChild(groupPosition, childPosition).getId());
    }

    @Override
    public int getGroupCount() {
        return filters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getChoices().size();
    }

    @Override
    public FiltersDocument.Filter getGroup(int groupPosition) {
        return filters.get(groupPosition);
    }

    @Override
    public FiltersDocument.Choice getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChoices().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds is false, so ids follow the current order of filters
        // and choices.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the title is set again on every call.
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getTitle());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        CheckedTextView text = view.findViewById(android.R.id.text1);
        text.setText(getChild(groupPosition, childPosition).getTitle());
        // The check mark is set on every bind, so a reused row never keeps another choice's state.
        text.setChecked(isChecked(groupPosition, childPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
