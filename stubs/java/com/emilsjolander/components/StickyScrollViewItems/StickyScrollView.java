// Stand-in for emilsjolander's StickyScrollViewItems StickyScrollView (com.emilsjolander.components.StickyScrollViewItems), not served: a small working replacement with only the members PrireRo calls.
package com.emilsjolander.components.StickyScrollViewItems;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView whose descendants tagged "sticky" stay pinned at its top once scrolled past: the last
 * sticky view above the scroll position is drawn again at the top, pushed up by the next one.
 */
public class StickyScrollView extends ScrollView {

    public static final String STICKY_TAG = "sticky";

    private final List<View> stickyViews = new ArrayList<>();
    private View currentlyStickingView;
    private float stickyViewTopOffset;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks for the sticky views again; call it after the content's views or their tags changed.
     */
    public void notifyStickyAttributeChanged() {
        // Sticky views are looked up only here, so views added or inflated later stay unpinned
        // until this is called again; the library also scans each child as it is added.
        stickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        doTheStickyThing();
        invalidate();
    }

    private void findStickyViews(View view) {
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).contains(STICKY_TAG)) {
            stickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        doTheStickyThing();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        doTheStickyThing();
    }

    private int topInScroll(View view) {
        int top = view.getTop();
        View parent = (View) view.getParent();
        while (parent != null && parent != this && parent.getParent() instanceof View) {
            top += parent.getTop();
            parent = (View) parent.getParent();
        }
        return top;
    }

    private void doTheStickyThing() {
        View sticking = null;
        View next = null;
        for (View view : stickyViews) {
            int viewTop = topInScroll(view) - getScrollY();
            if (viewTop <= 0) {
                if (sticking == null || viewTop > topInScroll(sticking) - getScrollY()) {
                    sticking = view;
                }
            } else if (next == null || viewTop < topInScroll(next) - getScrollY()) {
                next = view;
            }
        }
        currentlyStickingView = sticking;
        stickyViewTopOffset = 0;
        if (sticking != null && next != null) {
            stickyViewTopOffset = Math.min(0, topInScroll(next) - getScrollY() - sticking.getHeight());
        }
    }

    /**
     * Draws the pinned copy but takes no part in touch handling, so taps on it reach the content
     * scrolled beneath; the library redirects such touches to the sticking view.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentlyStickingView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft() + currentlyStickingView.getLeft(), getScrollY() + stickyViewTopOffset);
            canvas.clipRect(0, 0, currentlyStickingView.getWidth(), currentlyStickingView.getHeight());
            currentlyStickingView.draw(canvas);
            canvas.restore();
        }
    }
}
