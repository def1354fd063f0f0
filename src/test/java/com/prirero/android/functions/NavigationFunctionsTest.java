package com.prirero.android.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.Replications;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The navigation URIs, run as the app runs them from the running PrireRoActivity with an active event whose nav
 * documents the test writes ("a" and the event home's tab "t" cached in getAllNavs(), the others in the event
 * database), above the event home.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationFunctionsTest {

    private FragmentManager fm;
    private PrireRoActivity activity;
    /**
     * A one-element array, so that the anonymous receiver can increment it.
     */
    private final int[] navEvents = new int[1];

    @Before
    public void startWithAnActiveEvent() throws Exception {
        PrireRoApplication app = PrireRoApplication.getInstance();
        PrireRoEvent event = new PrireRoEvent();
        event.setEventId("Nav1");
        app.setActiveEvent(event);
        app.getAllNavs().put("a", nav("a", false));
        Map<String, Object> tab = nav("t", false);
        tab.put("top_level", true);
        app.getAllNavs().put("t", tab);
        for (String id : Arrays.asList("b", "c", "f")) {
            event.getEventDatabase().getDatabase().getDocument(id).putProperties(nav(id, id.equals("f")));
        }
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
        // navBackstack is static and is emptied here; setLastNavDoc(null) clears OpenNavFunction's
        // remembered document before any URI runs.
        new OpenNavFunction().setLastNavDoc(null);
        BottomNavigationNavFragment.navBackstack.clear();
        // commitNow puts the home into the container at once, so top() finds it for the first URI.
        fm.beginTransaction().add(R.id.fullscreen_container, new BottomNavigationNavFragment(), "home").commitNow();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                navEvents[0]++;
            }
        }, new IntentFilter("BottomNavigationNavFragment#navEvent"));
    }

    /**
     * A web nav on about:blank; only "f" is fullscreen.
     */
    private static Map<String, Object> nav(String id, boolean fullscreen) {
        Map<String, Object> nav = new HashMap<>();
        nav.put("_id", id);
        nav.put("fp_type", "nav");
        nav.put("type", "web");
        nav.put("title", "Nav " + id);
        nav.put("url", "about:blank");
        nav.put("fullscreen", fullscreen);
        return nav;
    }

    private void run(String uri) {
        // The function runs on the current top fragment; idling afterwards commits the
        // transactions it queued.
        PrireRoUri.parse(uri, false).getFunction().execute(top());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        return fm.findFragmentById(R.id.fullscreen_container);
    }

    /** Opens each nav in turn, waiting for the ones read from the database. */
    private void open(String... ids) throws InterruptedException {
        for (String id : ids) {
            run("prirero://opennav?{\"_id\":\"" + id + "\"}");
            // Database-backed navs load asynchronously, so each id is awaited by its fragment tag
            // before the next one opens.
            Replications.await(() -> fm.findFragmentByTag(id) != null, "nav " + id);
        }
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            // Comma-joined entry names, oldest first; an empty back stack gives "".
            names.append(names.length() > 0 ? "," : "").append(fm.getBackStackEntryAt(i).getName());
        }
        return names.toString();
    }

    @Test
    public void opennavAddsTheNavOnTopIgnoresARepeatAndNavHomeReturnsHome() throws Exception {
        open("b");
        // The encoded JSON is {"_id":"a","title":"Given"}, and the passed title is expected to
        // override the cached "Nav a".
        run("prirero://opennav?%7B%22_id%22%3A%22a%22%2C%22title%22%3A%22Given%22%7D");
        NavFragment<?, ?> a = (NavFragment<?, ?>) fm.findFragmentByTag("a");
        assertEquals("Given", a.getNavDoc().getTitle());
        assertTrue(top() == a);
        assertEquals("b,a", names());

        // Opening the nav that is already on top again leaves the back stack unchanged.
        run("prirero://opennav?%7B%22_id%22%3A%22a%22%2C%22title%22%3A%22Given%22%7D");
        assertEquals("b,a", names());

        // nav_home pops everything back to the home and sends exactly one navEvent.
        run("prirero://opennav?{\"_id\":\"nav_home\"}");
        assertEquals("", names());
        assertNull(fm.findFragmentByTag("a"));
        assertTrue(top() instanceof BottomNavigationNavFragment);
        assertEquals(1, navEvents[0]);
    }

    @Test
    public void titleIsTheTopScreensAfterEachChange() throws Exception {
        open("a", "b");
        assertEquals("Nav b", title());
        run("prirero://closeLastNav");
        assertEquals("Nav a", title());
        // Back from "a" returns to the home, whose title is its tab's.
        activity.onBackPressed();
        assertEquals("Nav t", title());
        open("c");
        run("prirero://resetnavigation");
        assertEquals("Nav t", title());
        // The events list shows the app name as the title.
        run("prirero://openeventslist");
        assertEquals(activity.getString(R.string.app_name), title());
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void shownavPopsBackToTheNavAndTheBottomNavFollows() throws Exception {
        open("a", "b", "c");
        // Marks "c" as a bottom-nav entry; shownav on "a" pops down to "a" and trims navBackstack
        // back to the tab alone.
        BottomNavigationNavFragment.navBackstack.add("c");
        run("prirero://shownav?{\"_id\":\"a\"}");
        assertEquals("a", names());
        assertEquals(Arrays.asList("t"), BottomNavigationNavFragment.navBackstack);
    }

    @Test
    public void presentnavOpensTheNavAloneAndResetnavigationClearsAll() throws Exception {
        open("a", "b");
        // presentnav leaves "c" as the only back stack entry.
        run("prirero://presentnav?{\"_id\":\"c\"}");
        Replications.await(() -> fm.findFragmentByTag("c") != null, "nav c");
        assertEquals("c", names());

        BottomNavigationNavFragment.navBackstack.add("c");
        // resetnavigation empties the back stack, resets navBackstack to the tab and sends one
        // navEvent.
        run("prirero://resetnavigation");
        assertEquals("", names());
        assertEquals(Arrays.asList("t"), BottomNavigationNavFragment.navBackstack);
        assertEquals(1, navEvents[0]);
    }

    @Test
    public void closeLastNavClosesTheTopNav() throws Exception {
        open("a", "b");
        run("prirero://closeLastNav");
        assertEquals("a", names());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void closefullscreennavClosesOnlyAFullscreenNav() throws Exception {
        open("a");
        run("prirero://closefullscreennav");
        assertEquals("a", names());
        open("f");
        run("prirero://closefullscreennav");
        assertEquals("a", names());
    }

    @Test
    public void openorupdatenavRemakesAnAddedNavOnTopOrOpensIt() throws Exception {
        open("a", "b");
        Fragment oldA = fm.findFragmentByTag("a");
        // Updating a nav already in the stack gives a new fragment with the new title, and "b"
        // above it is gone.
        run("prirero://openorupdatenav?{\"_id\":\"a\",\"title\":\"New\"}");
        NavFragment<?, ?> a = (NavFragment<?, ?>) fm.findFragmentByTag("a");
        assertTrue(a != oldA);
        assertEquals("New", a.getNavDoc().getTitle());
        assertEquals("a", names());
        // A nav not yet added is simply opened on top.
        run("prirero://openorupdatenav?{\"_id\":\"c\"}");
        Replications.await(() -> fm.findFragmentByTag("c") != null, "nav c");
        assertEquals("a,c", names());
    }

    @Test
    public void openeventslistLeavesTheEventsScreensForTheEventsList() throws Exception {
        open("a");
        // The events list clears the event's back stack and is shown under the tag "events".
        run("prirero://openeventslist");
        assertEquals("", names());
        assertTrue(fm.findFragmentByTag("events") instanceof EventListFragment);
    }

    @Test
    public void unknownAuthorityAndHidespotmanDoNothing() throws Exception {
        open("a");
        // An unknown authority parses to EmptyFunction; executing it, hidespotman, and
        // HideSpotmanFunction with a null fragment all leave the stack as it was.
        PrireRoFunction unknown = PrireRoUri.parse("prirero://nosuch?{}", false).getFunction();
        assertTrue(unknown instanceof EmptyFunction);
        unknown.execute(top());
        run("prirero://hidespotman");
        new HideSpotmanFunction().execute(null);
        assertEquals("a", names());
    }

    @Test
    public void parseReadsTheQueryOrAnActionAndOtherSchemes() {
        // The authority is matched regardless of case, and the encoded query decodes to _id "x y";
        // passing true marks the URI as before start.
        PrireRoFunction query = PrireRoUri.parse("prirero://OpenNav?%7B%22_id%22%3A%22x%20y%22%7D", true).getFunction();
        assertTrue(query instanceof OpenNavFunction);
        assertEquals("x y", query.getParameters().get("_id"));
        assertTrue(query.getUri().isBeforeStart());

        // The JSON action form names the function in "method" and its arguments in "params", and
        // it has no query params.
        PrireRoFunction action = PrireRoUri.parse("{\"method\":\"shownav\",\"params\":{\"_id\":\"b\"}}", false)
                .getFunction();
        assertTrue(action instanceof ShowNavFunction);
        assertNull(action.getUri().getQueryParams());
        assertEquals("b", action.getParameters().get("_id"));

        // Other schemes parse to SystemFunction, and text that is not a URI parses to
        // EmptyFunction.
        assertTrue(PrireRoUri.parse("https://example.org/?q", false).getFunction() instanceof SystemFunction);
        assertTrue(PrireRoUri.parse("not a uri", false).getFunction() instanceof EmptyFunction);
    }
}
