/*
 * Clears the resource cache, disk files included, of the calling fragment's WebView. Any other
 * fragment, or one without a WebView, leaves nothing to clear.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.prirero.android.fragments.WebViewNavFragment;

/**
 * Handles prirero://flushwebviewspool: clears the pool of prepared WebViews.
 */
public class FlushWebViewsPoolFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        WebView webView = mFrg instanceof WebViewNavFragment ? ((WebViewNavFragment) mFrg).getWebView() : null;
        if (webView != null) {
            webView.clearCache(true);
        }
    }
}
