/*
 * Feeds a list-style reader one page view per document page, reusing recycled page views and
 * rebinding them to the requested position. The number of shown pages is capped by
 * setMaxVisiblePagesCount, which also refreshes the list.
 */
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

    protected final Context context;
    protected final MuPDFCore core;
    /**
     * No cap applies until setMaxVisiblePagesCount is called.
     */
    private int maxVisiblePagesCount = Integer.MAX_VALUE;

    public PrireRoMuPDFPageAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public void setMaxVisiblePagesCount(int maxVisiblePagesCount) {
        this.maxVisiblePagesCount = maxVisiblePagesCount;
        // Makes the list ask getCount again, so the new cap shows at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For a 30-page document and a cap of 5, this gives 5; a cap above 30 gives 30.
        return Math.min(core.countPages(), maxVisiblePagesCount);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other type is dropped and a new page view built; setPage then
        // rebinds whichever view is used to this position.
        PrireRoMuPDFPageView pageView = convertView instanceof PrireRoMuPDFPageView
                ? (PrireRoMuPDFPageView) convertView : new PrireRoMuPDFPageView(context, core);
        pageView.setPage(position);
        return pageView;
    }
}
