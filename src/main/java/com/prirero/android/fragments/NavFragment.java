package com.prirero.android.fragments;

import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.NavFragmentView;

import java.util.HashMap;

/**
 * Base of the fragments that show a nav document: the nav doc, its view, title, menu and reload
 * receiver. {@link #createNavFragment} makes the fragment that fits a nav doc.
 *
 * @param <D> the nav document type
 * @param <V> the fragment's view
 */
public abstract class NavFragment<D extends NavDoc, V extends NavFragmentView> extends CoreFragment {

    protected D navDoc;
    protected V view;
    protected PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected TrHelper mTrHelper = TrHelper.getInstance();

    /**
     * @return the fragment that shows {@code navDoc}, its nav doc set
     * @throws IllegalStateException when no fragment fits the nav doc
     */
    public static NavFragment<?, ?> createNavFragment(NavDoc navDoc) throws IllegalStateException {
        throw new UnsupportedOperationException();
    }

    /**
     * @param beforeStart   true when opened by a URI run before the event has started
     * @param hasOwnToolbar true when the fragment shows its own toolbar
     * @return the fragment that shows {@code navDoc}, its nav doc set
     * @throws IllegalStateException when no fragment fits the nav doc
     */
    public static NavFragment<?, ?> createNavFragment(NavDoc navDoc, boolean beforeStart, boolean hasOwnToolbar)
            throws IllegalStateException {
        throw new UnsupportedOperationException();
    }

    public D getNavDoc() {
        return navDoc;
    }

    public V getNavView() {
        return view;
    }

    public TrHelper getTrHelper() {
        return mTrHelper;
    }

    /**
     * @return the nav doc's theme directives, or null
     */
    public JsonNode getNavThemeDirectives() {
        return navDoc != null ? navDoc.getThemeDirectives() : null;
    }

    /**
     * Adds the nav's own items to the options menu; none here.
     */
    public void setNavMenu() {
    }

    /**
     * Shows the nav doc's title.
     */
    public void setTitle() {
        if (navDoc != null) {
            setTitle(navDoc.getTitle());
        }
    }

    public void setTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Runs when one of the nav's reload triggers fires.
     */
    protected abstract void onReloadTriggered();

    /**
     * @return the receiver of the nav's reload triggers; this one reloads the whole nav on a
     * changed document or a plain reload
     */
    @NonNull
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        return new AppReloadReceiver() {
            @Override
            protected void onDocumentChanged(HashMap<String, Object> changedDoc) {
                onReloadTriggered();
            }

            @Override
            protected void onNotify() {
                onReloadTriggered();
            }
        };
    }

    /**
     * Takes the nav's custom view off the action bar.
     */
    public void clearCustomActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setCustomView(null);
        }
    }

    /**
     * @return true while the fragment is added and not being removed
     */
    public boolean isActive() {
        return isAdded() && !isRemoving() && !isDetached();
    }
}
