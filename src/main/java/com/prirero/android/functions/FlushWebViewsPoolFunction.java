package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://flushwebviewspool: clears the pool of prepared WebViews.
 */
public class FlushWebViewsPoolFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
