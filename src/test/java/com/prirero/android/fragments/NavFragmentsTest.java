/*
 * Robolectric tests that write an i18n document and three nav documents into a new event's
 * database, make it the active event and build the main activity. They then check the event home's
 * bottom tabs, its back and reset behaviour, a web nav's link handling, a nav reload trigger and
 * the nav fragment factory. The setup writes every document and clears the static tab backstack
 * before the activity is built, so the home reads this event's navs and no earlier test's tab
 * history. Each test reaches fragments through the activity's fragment manager and then the home's
 * child fragment manager.
 */
package com.prirero.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.couchbase.lite.Database;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.fragments.agenda.AgendaNavFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

/**
 * The event home, web navs, nav reload triggers and the nav fragment factory, on an event database the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class NavFragmentsTest {

    /**
     * The active event's database; put writes into it both before setup and during a test, where
     * new documents fire reload triggers.
     */
    private Database db;
    private PrireRoActivity activity;

    @Before
    public void startWithAnActiveEvent() throws Exception {
        PrireRoEvent event = new PrireRoEvent();
        event.setEventId("Expo25");
        db = event.getEventDatabase().getDatabase();
        // The welcome nav's title "tabs.welcome" is looked up in this i18n document and shown as
        // "Bienvenue". The map nav's "general.search" is expected to show as "Search". The details
        // nav has no top_level, so it gets no tab but still counts among all navs.
        put("i18n", ImmutableMap.of("fp_type", "i18n", "tabs", ImmutableMap.of("welcome", "Bienvenue")));
        put("welcome", ImmutableMap.of("fp_type", "nav", "type", "web", "title", "tabs.welcome", "top_level", true,
                "order", 1, "url", "https://example.org/welcome", "ds", ImmutableMap.of("reload_triggers", Arrays.asList("news"))));
        put("map", ImmutableMap.of("fp_type", "nav", "type", "vr", "title", "general.search", "top_level", true,
                "order", 2, "url", "https://example.org/map"));
        put("details", ImmutableMap.of("fp_type", "nav", "type", "web", "url", "https://example.org/details"));
        // navBackstack is static and outlives each test's activity, so it is emptied before the
        // new home starts recording tabs.
        BottomNavigationNavFragment.navBackstack.clear();
        PrireRoApplication.getInstance().setActiveEvent(event);
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
    }

    @Test
    public void eventHomeShowsTheTopLevelNavsAndOpensTheChosenOne() {
        // Only the two top_level navs become tabs: welcome (order 1) before map (order 2). The
        // first tab is shown at start, and its title also becomes the action bar title.
        BottomNavigationNavFragment home = (BottomNavigationNavFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fullscreen_container);
        BottomNavigationView tabs = home.getView().findViewById(R.id.bottom_navigation);
        assertEquals(2, tabs.getMenu().size());
        assertEquals("Bienvenue", tabs.getMenu().getItem(0).getTitle().toString());
        assertEquals("Search", tabs.getMenu().getItem(1).getTitle().toString());
        assertTrue(shownTab(home) instanceof WebViewNavFragment);
        assertEquals("welcome", shownTab(home).getTag());
        assertEquals("Bienvenue", activity.getSupportActionBar().getTitle().toString());

        // Selecting the second item shows the map nav as a VrNavFragment whose WebView loaded the
        // nav's url, and the backstack grows to welcome, map.
        tabs.setSelectedItemId(1);
        assertTrue(shownTab(home) instanceof VrNavFragment);
        assertEquals("https://example.org/map", shadowOf(((VrNavFragment) shownTab(home)).getWebView()).getLastLoadedUrl());
        assertEquals(Arrays.asList("welcome", "map"), BottomNavigationNavFragment.navBackstack);
        // Back pops map off navBackstack and shows the tab before it.
        activity.onBackPressed();
        assertEquals("welcome", shownTab(home).getTag());
        assertEquals(Arrays.asList("welcome"), BottomNavigationNavFragment.navBackstack);

        tabs.setSelectedItemId(1);
        // With the backstack emptied, the nav event broadcast is queued on the main looper, and
        // idle delivers it. The home then shows welcome again, even though map was selected.
        BottomNavigationNavFragment.navBackstack.clear();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("welcome", shownTab(home).getTag());
        // All three nav documents count here; the i18n document is not a nav.
        assertEquals(3, PrireRoApplication.getInstance().getAllNavs().size());
    }

    @Test
    public void webNavHandsItsPrireRoLinksToTheirFunction() throws Exception {
        WebView webView = ((WebViewNavFragment) shownTab(home())).getWebView();
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://example.org/welcome", page.getLastLoadedUrl());

        // The link carries URL-encoded JSON naming the "eid" function and the callback "onEid".
        // The client intercepts it (returns true) and answers by loading
        // javascript:onEid('Expo25'), the event id set in setup. An ordinary https link returns
        // false, so the WebView loads it itself.
        String link = "prirero://nativecall?" + URLEncoder.encode("{\"name\":\"eid\",\"callback\":\"onEid\"}", "UTF-8");
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals("javascript:onEid('Expo25')", page.getLastLoadedUrl());
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/next"));
    }

    @Test
    public void navReloadTriggerFiresWhenAMatchingDocumentChanges() throws Exception {
        // The welcome nav's ds lists "news" as a reload trigger. A "pax" document leaves the
        // reload count at 0, while a "news" document raises it to 1. Idling lets the database
        // change reach the fragment on the main thread.
        ShadowWebView page = shadowOf(((WebViewNavFragment) shownTab(home())).getWebView());
        put("p1", ImmutableMap.of("fp_type", "pax"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, page.getReloadInvocations());

        put("n1", ImmutableMap.of("fp_type", "news", "text", "Doors open"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getReloadInvocations());
    }

    @Test
    public void createNavFragmentPicksTheFragmentOfTheNavType() {
        // Expected fragment class for each nav type; "vote_comment" and "web" both map to
        // WebViewNavFragment.
        Map<String, Class<?>> fragments = new ImmutableMap.Builder<String, Class<?>>()
                .put("agenda", AgendaNavFragment.class).put("blocks", BlocksNavFragment.class)
                .put("blocks_list", BlocksListNavFragment.class).put("document", DocumentNavFragment.class)
                .put("scanner", ScannerNavFragment.class).put("sessions", SessionsNavFragment.class)
                .put("vote_comment", WebViewNavFragment.class).put("web", WebViewNavFragment.class)
                .put("scan", ScanNavFragment.class).put("vr", VrNavFragment.class).build();
        for (Map.Entry<String, Class<?>> type : fragments.entrySet()) {
            NavDoc navDoc = navDoc(type.getKey());
            NavFragment<?, ?> fragment = NavFragment.createNavFragment(navDoc);
            assertSame(type.getValue(), fragment.getClass());
            // The factory hands the very same NavDoc instance to the fragment, not a copy.
            assertSame(navDoc, fragment.getNavDoc());
        }
        try {
            // A type with no entry in the factory makes it throw IllegalStateException.
            NavFragment.createNavFragment(navDoc("hologram"));
            fail("a nav type without a fragment");
        } catch (IllegalStateException expected) {
        }
    }

    private BottomNavigationNavFragment home() {
        // Finds the home by its tag rather than by its container id.
        return (BottomNavigationNavFragment) activity.getSupportFragmentManager().findFragmentByTag(PrireRoActivity.EVENT_HOME_TAG);
    }

    private static android.support.v4.app.Fragment shownTab(BottomNavigationNavFragment home) {
        // The tab fragment currently placed in the home's content area.
        return home.getChildFragmentManager().findFragmentById(R.id.bottom_nav_content);
    }

    private static NavDoc navDoc(String type) {
        // A NavDoc with only an _id and a type, built by Jackson from a map; that is all the
        // factory test needs.
        return ObjectMapperFactory.getObjectMapper().convertValue(ImmutableMap.of("_id", "n", "type", type), NavDoc.class);
    }

    private void put(String id, Map<String, Object> properties) throws Exception {
        // Creates the document, or adds a revision, holding these properties.
        db.getDocument(id).putProperties(properties);
    }
}
