/*
 * Shows each page as plain text: the page's text runs are joined by single spaces in a white
 * TextView with black text and 16 dp padding. The page count and its cap come from the page
 * adapter this class extends.
 */
package com.prirero.android.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFCore;

/**
 * Reader adapter giving the document's pages as reflowed text, one wrapping TextView per page, limited to the visible pages count.
 */
public class PrireRoMuPDFReflowAdapter extends PrireRoMuPDFPageAdapter {

    public PrireRoMuPDFReflowAdapter(Context context, MuPDFCore core) {
        super(context, core);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView pageText = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Converts 16 dp to pixels, truncated; at density 1.5 this is 24.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        pageText.setPadding(padding, padding, padding, padding);
        pageText.setBackgroundColor(Color.WHITE);
        pageText.setTextColor(Color.BLACK);
        StringBuilder text = new StringBuilder();
        for (MuPDFCore.TextRun run : core.getTextRuns(position)) {
            // A space goes only between runs, so a page with no runs shows empty text.
            text.append(text.length() > 0 ? " " : "").append(run.text);
        }
        pageText.setText(text);
        return pageText;
    }
}
