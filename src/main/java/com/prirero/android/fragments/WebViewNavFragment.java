package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirero.android.api.PrireRoUri;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.PrireRoLog;

/**
 * A web nav: shows its nav doc's page and runs the prirero:// links the page opens.
 */
public class WebViewNavFragment extends NavFragment<NavDoc, NavFragmentView<NavDoc, WebViewNavFragment>> {

    private static final String TAG = WebViewNavFragment.class.getSimpleName();

    private static final String PRIRERO_SCHEME = "prirero://";

    protected WebView webView;

    /**
     * @return the web view showing the page, or null before the view is created
     */
    public WebView getWebView() {
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return runPrireRoLink(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return runPrireRoLink(request.getUrl().toString());
            }
        });
        new NavFragmentView<NavDoc, WebViewNavFragment>(this, getNavDoc(), webView) {
            @Override
            public void setupViews() {
                if (getNavDoc() != null && getNavDoc().getUrl() != null) {
                    webView.loadUrl(getNavDoc().getUrl());
                }
            }
        };
        getNavView().setupViews();
        return webView;
    }

    /**
     * Runs a prirero:// link of the page as the nav's function; other links load in the page.
     *
     * @return true when the link was a prirero:// one
     */
    protected boolean runPrireRoLink(String url) {
        if (url == null || !url.regionMatches(true, 0, PRIRERO_SCHEME, 0, PRIRERO_SCHEME.length())) {
            return false;
        }
        PrireRoLog.d(TAG, "Running " + url);
        PrireRoUri.parse(url, false).getFunction().execute(this);
        return true;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Loads the page again.
     */
    @Override
    protected void onReloadTriggered() {
        if (webView != null) {
            webView.reload();
        }
    }
}
