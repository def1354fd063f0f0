/*
 * Builds a bottom menu from the navs marked top-level and shows the chosen nav in a child
 * container. The static navBackstack, shared by all instances, records the order in which navs
 * were chosen. openNav moves a nav's id to its end, Back drops the last id, and
 * showNavOnTopOfBackstack selects and opens whichever id is last. That last method runs after view
 * creation and on the nav-event broadcast, whose receiver is registered from onCreate to
 * onDestroy.
 */
package com.prirero.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The event home: a bottom navigation over the active event's top-level navs (nav documents with
 * "top_level": true, by "order"), opening the chosen one above it. It answers the local broadcast
 * "BottomNavigationNavFragment#navEvent" by showing the nav on top of {@link #navBackstack}, or
 * the first one when it is empty.
 */
public class BottomNavigationNavFragment extends CoreFragment {

    private static final String TAG = BottomNavigationNavFragment.class.getSimpleName();

    public static final String NAV_EVENT_ACTION = "BottomNavigationNavFragment#navEvent";

    /**
     * The ids of the navs opened from the bottom navigation, the latest last.
     */
    public static final List<String> navBackstack = new ArrayList<>();

    private final List<NavDoc> topLevelNavs = new ArrayList<>();
    private BottomNavigationView bottomNavigation;

    private final BroadcastReceiver navEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNavOnTopOfBackstack();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
                .registerReceiver(navEventReceiver, new IntentFilter(NAV_EVENT_ACTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateFragmentView(inflater, container, R.layout.fragment_bottom_navigation_nav);
        bottomNavigation = root.findViewById(R.id.bottom_navigation);
        readTopLevelNavs();
        Menu menu = bottomNavigation.getMenu();
        TrHelper trHelper = TrHelper.getInstance();
        for (int i = 0; i < topLevelNavs.size(); i++) {
            NavDoc navDoc = topLevelNavs.get(i);
            // Item id and order are both the list index, so item ids map straight back to
            // topLevelNavs. The title, or the id when there is no title, is looked up as a
            // translation key.
            menu.add(Menu.NONE, i, i, trHelper.find(navDoc.getTitle() != null ? navDoc.getTitle() : navDoc.getId()));
        }
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            openNav(item.getItemId());
            return true;
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the last chosen nav, or the first nav when none was chosen or the last one is no
        // longer top-level.
        showNavOnTopOfBackstack();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBackPressedListener();
    }

    /**
     * Back goes to the previously chosen nav, while no nav is open above the home.
     */
    @Override
    public boolean onBackPressed() {
        // Back is left to others when fewer than two navs were chosen, or when the fragment
        // manager has back stack entries, which then take the Back press.
        if (navBackstack.size() < 2 || getFragmentManager() == null || getFragmentManager().getBackStackEntryCount() > 0) {
            return false;
        }
        // For example, [A, B, C] becomes [A, B]; B is then opened and stays last.
        navBackstack.remove(navBackstack.size() - 1);
        showNavOnTopOfBackstack();
        return true;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).unregisterReceiver(navEventReceiver);
        super.onDestroy();
    }

    /**
     * @return the event's top-level navs, in their order
     */
    public List<NavDoc> getTopLevelNavs() {
        return topLevelNavs;
    }

    private void readTopLevelNavs() {
        topLevelNavs.clear();
        // convertValue throws IllegalArgumentException when a document does not fit NavDoc; such a
        // document is logged by its "_id" and skipped.
        for (Map<String, Object> nav : PrireRoApplication.getInstance().getAllNavs().values()) {
            try {
                NavDoc navDoc = ObjectMapperFactory.getObjectMapper().convertValue(nav, NavDoc.class);
                if (navDoc.isTopLevel()) {
                    topLevelNavs.add(navDoc);
                }
            } catch (IllegalArgumentException e) {
                PrireRoLog.w(TAG, "Not a nav: " + nav.get("_id"), e);
            }
        }
        // Sorted by order, with ties broken by id: orders 2, 1, 1 with ids x, b, a give a, b, x.
        topLevelNavs.sort(Comparator.comparingInt(NavDoc::getOrder).thenComparing(NavDoc::getId));
        // The menu takes at most getMaxItemCount items, so the navs with the highest order are
        // dropped from the end.
        while (topLevelNavs.size() > bottomNavigation.getMaxItemCount()) {
            PrireRoLog.w(TAG, "Too many top-level navs, left out: " + topLevelNavs.remove(topLevelNavs.size() - 1).getId());
        }
    }

    private void showNavOnTopOfBackstack() {
        if (bottomNavigation == null || topLevelNavs.isEmpty()) {
            return;
        }
        int index = 0;
        if (!navBackstack.isEmpty()) {
            String navId = navBackstack.get(navBackstack.size() - 1);
            // There is no break, so with a repeated id the last match wins; an id that is not
            // found leaves index at 0.
            for (int i = 0; i < topLevelNavs.size(); i++) {
                if (topLevelNavs.get(i).getId().equals(navId)) {
                    index = i;
                }
            }
        }
        // Selection is skipped when the tab is already selected. openNav still runs, to reorder
        // the backstack and make sure the content is shown.
        if (bottomNavigation.getSelectedItemId() != index) {
            bottomNavigation.setSelectedItemId(index);
        }
        openNav(index);
    }

    /**
     * Shows the nav of that tab above the bottom navigation, unless it is shown already.
     */
    private void openNav(int index) {
        NavDoc navDoc = topLevelNavs.get(index);
        // Moves the id to the end without duplicating it: opening A in [B, A, C] gives [B, C, A].
        navBackstack.remove(navDoc.getId());
        navBackstack.add(navDoc.getId());
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.bottom_nav_content);
        // A nav fragment restored by the fragment manager has lost its nav doc: it is made again.
        if (shown instanceof NavFragment && ((NavFragment) shown).getNavDoc() != null && navDoc.getId().equals(shown.getTag())) {
            return;
        }
        try {
            // The fragment is tagged with the nav id, which the check above compares. Committing
            // now lets that check see the fragment at once, and allowing state loss lets the
            // commit run after state was saved.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.bottom_nav_content, NavFragment.createNavFragment(navDoc), navDoc.getId())
                    .commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            // On failure the id is already last on the backstack, although its nav is not shown.
            PrireRoLog.e(TAG, "Unable to open the nav " + navDoc.getId(), e);
        }
    }
}
