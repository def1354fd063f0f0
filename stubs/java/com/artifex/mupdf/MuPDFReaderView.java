// Stand-in for MuPDF's MuPDFReaderView (com.artifex.mupdf), not served: only the members PrireRo calls; it shows the adapter's view of the displayed page, and turns touches into taps, swipes to the next or previous page and text selection.
package com.artifex.mupdf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.view.ViewConfiguration;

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
    private View displayed;
    private float downX;
    private float downY;
    private boolean moved;
    private Mode gestureMode;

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
        if (adapter != null && displayedViewIndex >= adapter.getCount()) {
            displayedViewIndex = 0;
        }
        showDisplayedView();
    }

    private void showDisplayedView() {
        removeAllViewsInLayout();
        displayed = adapter != null && displayedViewIndex < adapter.getCount() ? adapter.getView(displayedViewIndex, null, this) : null;
        if (displayed != null) {
            addViewInLayout(displayed, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (displayed != null) {
            displayed.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (displayed != null) {
            displayed.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public View getDisplayedView() {
        return displayed;
    }

    public int getDisplayedViewIndex() {
        return displayedViewIndex;
    }

    public void setDisplayedViewIndex(int i) {
        if (adapter != null && i >= 0 && i < adapter.getCount()) {
            displayedViewIndex = i;
            showDisplayedView();
            onMoveToChild(i);
        }
    }

    public void setLinksEnabled(boolean b) {
        // Only stored here, so no link areas are highlighted, unlike the library's reader view,
        // which marks links when this is on.
        linksEnabled = b;
    }

    public void setMode(Mode m) {
        mode = m;
    }

    public void refresh(boolean reflow) {
        showDisplayedView();
    }

    public void resetupChildren() {
        if (displayed != null) {
            displayed.invalidate();
        }
    }

    /**
     * This stub has no pinch zoom or fling scrolling, unlike the library's ReaderView, which
     * scales the page with scale gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                gestureMode = mode;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(dx, ev.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    break;
                }
                if (gestureMode == Mode.Selecting && displayed instanceof MuPDFPageView) {
                    ((MuPDFPageView) displayed).selectText(downX, downY, ev.getX(), ev.getY());
                } else if (!moved) {
                    onDocMotion();
                }
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    onSingleTapUp(ev);
                } else if (gestureMode == Mode.Viewing && Math.abs(dx) > getWidth() / 4f) {
                    setDisplayedViewIndex(displayedViewIndex + (dx < 0 ? 1 : -1));
                }
                break;
            default:
        }
        return true;
    }

    /**
     * A tap: on an annotation of the page it is a hit; elsewhere, in viewing mode, a tap on the document.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        Hit hit = displayed instanceof MuPDFPageView ? ((MuPDFPageView) displayed).passClickEvent(e.getX(), e.getY()) : Hit.Nothing;
        onHit(hit);
        if (hit == Hit.Nothing && mode == Mode.Viewing) {
            onTapMainDocArea();
        }
        return true;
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
