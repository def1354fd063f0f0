package com.prirero.android.mupdf;

import android.content.Context;

import com.artifex.mupdf.MuPDFCore;

/**
 * Reader adapter giving the document's pages as reflowed text, one PrireRoMuPDFPageView per page, limited to the visible pages count.
 */
public class PrireRoMuPDFReflowAdapter extends PrireRoMuPDFPageAdapter {

    public PrireRoMuPDFReflowAdapter(Context context, MuPDFCore core) {
        super(context, core);
    }
}
