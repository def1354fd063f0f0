package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.NavFragmentView;

/**
 * A web nav: shows its nav doc's page and runs the prirero:// links the page opens.
 */
public class WebViewNavFragment extends NavFragment<NavDoc, NavFragmentView<NavDoc, WebViewNavFragment>> {

    protected WebView webView;

    /**
     * @return the web view showing the page, or null before the view is created
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onReloadTriggered() {
        throw new UnsupportedOperationException();
    }
}
