package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.fragments.agenda.AgendaNavFragment;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.reporting.utils.CrittercismUtils;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.ReloadTriggers;

import java.util.HashMap;
import java.util.Map;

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

    private BaseAppReloadReceiver appReloadReceiver;

    /**
     * The fragment of each nav type (NavDoc's "type").
     */
    private static final Map<String, Class<? extends NavFragment>> FRAGMENTS_BY_NAV_TYPE =
            ImmutableMap.<String, Class<? extends NavFragment>>builder()
                    .put(NavDoc.TYPE_AGENDA, AgendaNavFragment.class)
                    .put(NavDoc.TYPE_BLOCKS, BlocksNavFragment.class)
                    .put(NavDoc.TYPE_BLOCKS_LIST, BlocksListNavFragment.class)
                    .put(NavDoc.TYPE_DOCUMENT, DocumentNavFragment.class)
                    .put(NavDoc.TYPE_SCANNER, ScannerNavFragment.class)
                    .put(NavDoc.TYPE_SESSIONS, SessionsNavFragment.class)
                    .put(NavDoc.TYPE_VOTE_COMMENT, WebViewNavFragment.class)
                    .put(NavDoc.TYPE_WEB, WebViewNavFragment.class)
                    .put(NavDoc.TYPE_SCAN, ScanNavFragment.class)
                    .put(NavDoc.TYPE_VR, VrNavFragment.class)
                    .build();

    /**
     * @return the fragment that shows {@code navDoc}, its nav doc set
     * @throws IllegalStateException when no fragment fits the nav doc
     */
    public static NavFragment<?, ?> createNavFragment(NavDoc navDoc) throws IllegalStateException {
        return createNavFragment(navDoc, false, false);
    }

    /**
     * @param beforeStart   true when opened by a URI run before the event has started (no nav here
     *                      differs then)
     * @param hasOwnToolbar true when the fragment shows its own toolbar (the navs here all use the
     *                      activity's action bar)
     * @return the fragment that shows {@code navDoc}, its nav doc set
     * @throws IllegalStateException when no fragment fits the nav doc
     */
    @SuppressWarnings("unchecked")
    public static NavFragment<?, ?> createNavFragment(NavDoc navDoc, boolean beforeStart, boolean hasOwnToolbar)
            throws IllegalStateException {
        Class<? extends NavFragment> fragmentClass = navDoc == null ? null : FRAGMENTS_BY_NAV_TYPE.get(navDoc.getType());
        if (fragmentClass == null) {
            throw new IllegalStateException("No fragment for the nav " + navDoc);
        }
        NavFragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Unable to create the fragment of the nav " + navDoc, e);
        }
        fragment.navDoc = navDoc;
        return fragment;
    }

    /**
     * Listens for the nav's reload triggers and adds the nav's menu; leaves a breadcrumb.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ReloadTriggers reloadTriggers = navDoc != null ? navDoc.getReloadTriggers() : null;
        if (reloadTriggers != null && !reloadTriggers.isEmpty()) {
            appReloadReceiver = getAppReloadReceiver();
            LocalBroadcastManager.getInstance(mApp).registerReceiver(appReloadReceiver, new AppReloadFilter(reloadTriggers));
        }
        if (navDoc != null) {
            CrittercismUtils.leaveOpenScreenBreadcrumb(navDoc.getBreadcrumbName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setNavMenu();
    }

    @Override
    public void onDestroy() {
        if (appReloadReceiver != null) {
            LocalBroadcastManager.getInstance(mApp).unregisterReceiver(appReloadReceiver);
            appReloadReceiver = null;
        }
        if (navDoc != null) {
            CrittercismUtils.leaveCloseScreenBreadcrumb(navDoc.getBreadcrumbName());
        }
        super.onDestroy();
    }

    public D getNavDoc() {
        return navDoc;
    }

    public V getNavView() {
        return view;
    }

    /**
     * Called by the view's constructor: the view becomes {@link #getNavView()}.
     */
    public void setNavView(V view) {
        this.view = view;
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
     * Shows the nav doc's title (a translation key or plain text).
     */
    public void setTitle() {
        if (navDoc != null && navDoc.getTitle() != null) {
            setTitle(mTrHelper.find(navDoc.getTitle()));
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
