// Stand-in for MuPDF's SearchTask (com.artifex.mupdf), not served: only the members PrireRo calls; without a renderer no text is ever found.
package com.artifex.mupdf;

import android.content.Context;

/**
 * Searches the document's text from a page in a direction, calling onTextFound on a hit.
 */
public abstract class SearchTask {

    private final Context context;
    private final MuPDFCore core;

    public SearchTask(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    protected abstract void onTextFound(SearchTaskResult result);

    /**
     * The stand-in reads no page text, so a search ends without a hit.
     */
    public void go(String text, int direction, int displayPage, int searchPage) {
    }

    public void stop() {
    }
}
