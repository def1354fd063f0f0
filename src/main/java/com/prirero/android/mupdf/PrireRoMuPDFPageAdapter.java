package com.prirero.android.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.artifex.mupdf.MuPDFCore;

/**
 * Reader adapter giving one PrireRoMuPDFPageView per page of the document, limited to the visible pages count.
 */
public class PrireRoMuPDFPageAdapter extends BaseAdapter implements RestrictedPagesCountAdapter {

    private final Context context;
    private final MuPDFCore core;

    public PrireRoMuPDFPageAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public void setMaxVisiblePagesCount(int maxVisiblePagesCount) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getItem(int position) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getItemId(int position) {
        throw new UnsupportedOperationException();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw new UnsupportedOperationException();
    }
}
