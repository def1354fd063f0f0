/*
 * Shows rows with the platform's two-line layout, title above subtitle.
 */
package com.prirero.android.ui.inflaters.rowinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list's rows, each shown as its title and subtitle.
 */
public class RowInfoAdapter extends ArrayAdapter<BaseRowInfo> {

    public RowInfoAdapter(Context context, List<? extends BaseRowInfo> rows) {
        // Copying into a new list lets it be typed as List<BaseRowInfo> and keeps the adapter's
        // own add or remove off the caller's list.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<>(rows));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base fills text1 with the item's toString; the next line overwrites it with the
        // title.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getSubtitle());
        return row;
    }
}
