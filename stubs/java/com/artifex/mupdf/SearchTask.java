// Stand-in for MuPDF's SearchTask (com.artifex.mupdf), not served: only the members PrireRo calls; it finds only the text runs MuPDFCore could read.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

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
     * Searches from the displayed page (the next one when the last hit is on it) in the direction (1 or -1), at once;
     * calls onTextFound on the first page whose text runs hold the text (any case).
     */
    public void go(String text, int direction, int displayPage, int searchPage) {
        String wanted = text.toLowerCase();
        for (int page = searchPage == displayPage ? displayPage + direction : displayPage;
             !wanted.isEmpty() && page >= 0 && page < core.countPages(); page += direction) {
            List<RectF> boxes = new ArrayList<>();
            for (MuPDFCore.TextRun run : core.getTextRuns(page)) {
                if (run.text.toLowerCase().contains(wanted)) {
                    boxes.add(run.box);
                }
            }
            if (!boxes.isEmpty()) {
                onTextFound(new SearchTaskResult(text, page, boxes.toArray(new RectF[0])));
                return;
            }
        }
    }

    public void stop() {
    }
}
