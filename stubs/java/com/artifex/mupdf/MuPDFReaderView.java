// Stand-in for MuPDF's MuPDFReaderView (com.artifex.mupdf), not served: only the members PrireRo calls; it keeps the reader's state and draws no page.
package com.artifex.mupdf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Reader of a document's pages, one page view per adapter item, with a displayed page, a mode and
 * link highlighting.
 */
public class MuPDFReaderView extends AdapterView<Adapter> {

    public enum Mode {
        Viewing, Selecting, Drawing
    }

    private Adapter adapter;
    private int displayedViewIndex;
    private Mode mode = Mode.Viewing;
    private boolean linksEnabled;

    public MuPDFReaderView(Activity act) {
        super(act);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    /**
     * The view of the displayed page; the stand-in builds no page views, so null.
     */
    public View getDisplayedView() {
        return null;
    }

    public int getDisplayedViewIndex() {
        return displayedViewIndex;
    }

    public void setDisplayedViewIndex(int i) {
        if (adapter != null && i >= 0 && i < adapter.getCount()) {
            displayedViewIndex = i;
            onMoveToChild(i);
        }
    }

    public void setLinksEnabled(boolean b) {
        linksEnabled = b;
    }

    public void setMode(Mode m) {
        mode = m;
    }

    public void refresh(boolean reflow) {
    }

    public void resetupChildren() {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        onTapMainDocArea();
        return false;
    }

    protected void onMoveToChild(int i) {
    }

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    protected void onHit(Hit item) {
    }
}
