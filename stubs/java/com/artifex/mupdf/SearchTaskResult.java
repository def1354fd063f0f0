// Stand-in for MuPDF's SearchTaskResult (com.artifex.mupdf), not served: only the members PrireRo calls.
package com.artifex.mupdf;

import android.graphics.RectF;

/**
 * The last text search result: the text searched, the page it was found on and the hit boxes.
 */
public class SearchTaskResult {

    private static SearchTaskResult singleton;

    public final String txt;
    public final int pageNumber;
    public final RectF[] searchBoxes;

    public SearchTaskResult(String txt, int pageNumber, RectF[] searchBoxes) {
        this.txt = txt;
        this.pageNumber = pageNumber;
        this.searchBoxes = searchBoxes;
    }

    public static SearchTaskResult get() {
        return singleton;
    }

    public static void set(SearchTaskResult result) {
        singleton = result;
    }
}
