package com.prirero.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.Replications;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.appscripts.rhino.ScriptedEvent;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sessions nav opened by prirero://opennav: its pages loaded in parts from an app script, search, and the
 * filter screen whose saved choices narrow the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsNavTest {

    @Rule
    public final ScriptedEvent scriptedEvent = new ScriptedEvent();

    private PrireRoActivity activity;
    private FragmentManager fm;

    @Before
    public void openTheSessions() throws Exception {
        // params.page picks a part: page 0 gives Mon and Tue, page 1 gives Tue (AI lab) and Wed,
        // and any later page gives an empty list.
        scriptedEvent.writeScripts(ImmutableMap.of("sessions", "function(ctx, params, done) {"
                + " var parts = [[{title: 'Mon', values: [{title: 'Keynote', filters: {track: ['ai']}}, {title: 'Lunch'}]},"
                + " {title: 'Tue', values: [{title: 'Web panel', filters: {track: ['web']}}]}],"
                + " [{title: 'Tue', values: [{title: 'AI lab', filters: {track: ['ai']}}]}, {title: 'Wed', values: []}]];"
                + " done(null, parts[JSON.parse(JSON.stringify(params)).page] || []); }"));
        Map<String, Object> nav = new HashMap<>();
        nav.put("fp_type", "nav");
        nav.put("type", "sessions");
        nav.put("ds", ImmutableMap.of("type", "javascript", "js_path", "sessions", "params", new HashMap<>()));
        // The filters document id "session_filters" is where the saved choices are later read back
        // from the event settings.
        nav.put("filters", ImmutableMap.of("_id", "session_filters", "filters", Arrays.asList(ImmutableMap.of("id", "track",
                "title", "Track", "choices", Arrays.asList(ImmutableMap.of("id", "ai", "title", "AI"), ImmutableMap.of("id", "web", "title", "Web"))))));
        PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getDatabase().getDocument("sessions").putProperties(nav);
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
        PrireRoUri.parse("prirero://opennav?{\"_id\":\"sessions\"}", false).getFunction()
                .execute(fm.findFragmentById(R.id.fullscreen_container));
        // Setup returns only once page 0 lists Keynote and Lunch in that order.
        await(0, "Keynote", "Lunch");
    }

    private ViewPager pager() {
        return fm.findFragmentByTag("sessions").getView().findViewById(R.id.sessions_pager);
    }

    private List<String> rows(int position) {
        // Idles first so that loads posted to the main thread land before reading.
        shadowOf(Looper.getMainLooper()).idle();
        // Null while the nav or the page doesn't exist yet, so await keeps polling instead of
        // failing.
        if (fm.findFragmentByTag("sessions") == null || pager().getAdapter().getCount() <= position) {
            return null;
        }
        // instantiateItem returns the page's list fragment. A missing view or adapter yields an
        // empty list.
        ListView list = (ListView) ((SessionsListFragment) pager().getAdapter().instantiateItem(pager(), position)).getView();
        ListAdapter adapter = list != null ? list.getAdapter() : null;
        List<String> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((BaseRowInfo) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private void await(int position, String... titles) throws InterruptedException {
        // The titles must match exactly and in order; with no titles it waits for an empty page.
        Replications.await(() -> Arrays.asList(titles).equals(rows(position)), Arrays.toString(titles));
    }

    @Test
    public void theLastPageLoadsTheNextPartWhosePagesMergeAndSearchNarrowsThem() throws Exception {
        // Part 0 gives two pages. Showing page 1, the last one, loads part 1: its Tue rows merge
        // into the existing Tue page, and Wed is added as a third page.
        assertEquals(2, pager().getAdapter().getCount());
        pager().setCurrentItem(1);
        await(1, "Web panel", "AI lab");
        assertEquals(Arrays.asList("Mon", "Tue", "Wed"), Arrays.asList(pager().getAdapter().getPageTitle(0),
                pager().getAdapter().getPageTitle(1), pager().getAdapter().getPageTitle(2)));
        // Wed is the last page and is empty. Reaching it asks for page 2, which returns nothing,
        // so the count stays at 3.
        pager().setCurrentItem(2);
        await(2);
        assertEquals(3, pager().getAdapter().getCount());

        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("lab", true);
        await(1, "AI lab");
    }

    @Test
    public void theFilterScreenSavesTheChoicesAndTheNavShowsTheirRows() throws Exception {
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menu_filtering_trigger, 0);
        shadowOf(Looper.getMainLooper()).idle();
        FilterFragment filters = (FilterFragment) fm.findFragmentByTag("filters");
        ExpandableListView list = filters.getView().findViewById(R.id.filtersList);
        // Position 1 in the flat list is a choice under Track, and the saved result shows it is
        // "ai".
        list.performItemClick(null, 1, 0);
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Done", menu.findItem(R.id.menu_done).getTitle().toString());
        // Done saves the choices, and page 0 drops "Lunch", which has no track.
        menu.performIdentifierAction(R.id.menu_done, 0);
        await(0, "Keynote");
        assertEquals(Arrays.asList("ai"), PrireRoApplication.getInstance().getActiveEvent().getEventSettingsDb()
                .get("session_filters", FiltersDocument.class).getSelectedFilterChoices().get("track"));

        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menu_filtering_trigger, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing every choice brings back both rows.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menu_clear_all, 0);
        await(0, "Keynote", "Lunch");
    }
}
