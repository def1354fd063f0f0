/*
 * Checks the agenda nav screen, whose days, filters and rows come from three JavaScript sources
 * that the ScriptedEvent rule writes under "agenda". Setup stores the "agenda" nav document in the
 * event database, runs the opennav URI against the fullscreen container's fragment and waits until
 * page 0 has rows. The helpers agenda(), holder() and rows() read the live pager and its day
 * pages. await() polls through Replications.await until a page shows exactly the given titles.
 * Each test drives the picker, the search view, the filter sheet, a reload broadcast or a database
 * write, then checks rows, pager position and menu state.
 */
package com.prirero.android.fragments.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.Replications;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appscripts.rhino.ScriptedEvent;
import com.prirero.android.fragments.DocumentNavFragmentTest;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.views.AgendaFragmentView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The agenda nav opened by prirero://opennav, its days, rows, search and filters coming from the event's app scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaNavTest {

    /**
     * Writes the event's app scripts; setup calls writeScripts, and several tests call it again
     * with changed sources to swap a script.
     */
    @Rule
    public final ScriptedEvent scriptedEvent = new ScriptedEvent();

    private FragmentManager fm;
    /**
     * Kept as a field so a test can replace one script and rewrite the whole "agenda" map with the
     * other two unchanged.
     */
    private Map<String, Object> sources;
    private PrireRoActivity activity;

    @Before
    public void writeTheAgenda() throws Exception {
        sources = new HashMap<>();
        // Four days, with Wed disabled and given no pagination; the tests expect three pager pages
        // (Mon, Tue, Thu) but four picker entries.
        sources.put("calendar", "function(ctx, params, done) { done(null, {selected_day_index: 0, days: ["
                + "{title: 'Mon', pagination: {day: 'mon'}}, {title: 'Tue', pagination: {day: 'tue'}},"
                + "{title: 'Wed', enabled: false}, {title: 'Thu', pagination: {day: 'thu'}}]}); }");
        // A single "tags" filter on the row field "tag", with two options whose values are 'ai'
        // and 'web'.
        sources.put("filters", "function(ctx, params, done) { done(null, [{label: 'Topics', mode: 'tags', field: 'tag',"
                + " options: [{label: 'AI', value: 'ai'}, {label: 'Web', value: 'web'}]}]); }");
        // Copies params through a JSON round trip, then keeps the fixed rows whose day matches
        // page.day, whose tag matches the first filter's first value when one is set, and whose
        // title contains the search text. For example, day 'mon' with search 'Lun' gives
        // ['Lunch'], and day 'tue' with tag 'ai' gives [], which the tests expect to show the
        // no_results title.
        sources.put("rows", "function(ctx, params, done) { var p = JSON.parse(JSON.stringify(params));"
                + " var all = [['mon', 'Keynote', 'ai'], ['mon', 'Lunch', ''], ['tue', 'Web panel', 'web'], ['thu', 'AI lab', 'ai']];"
                + " var tag = p.filters ? p.filters[0].value[0] : null;"
                + " done(null, all.filter(function(r) { return r[0] == p.page.day && (!tag || r[2] == tag)"
                + " && (!p.search || r[1].indexOf(p.search) >= 0); }).map(function(r) { return {title: r[1]}; })); }");
        scriptedEvent.writeScripts(ImmutableMap.of("agenda", sources));
        Map<String, Object> nav = new HashMap<>();
        nav.put("fp_type", "nav");
        nav.put("type", "agenda");
        nav.put("title", "Agenda");
        // The "session" reload trigger is the action the rows:update broadcast test sends on.
        nav.put("ds", ImmutableMap.of("type", "javascript", "js_path", "agenda/rows", "params", new HashMap<>(),
                "reload_triggers", Arrays.asList("session")));
        nav.put("calendar_ds", ImmutableMap.of("type", "javascript", "js_path", "agenda/calendar"));
        nav.put("filters_ds", ImmutableMap.of("type", "javascript", "js_path", "agenda/filters"));
        // The tests expect this title when search or a filter empties a page, and the no_content
        // title when a page is empty with neither in use.
        nav.put("no_results", ImmutableMap.of("title", "Nothing found"));
        nav.put("no_content", ImmutableMap.of("title", "Nothing planned"));
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
        // The document is stored before the URI runs, because the URI carries only the _id.
        PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getDatabase().getDocument("agenda").putProperties(nav);
        // Runs the function on whatever fragment currently fills the container, as the app's own
        // URIs do.
        PrireRoUri.parse("prirero://opennav?{\"_id\":\"agenda\"}", false).getFunction()
                .execute(fm.findFragmentById(R.id.fullscreen_container));
        // Loading is asynchronous, so this polls until the fragment tagged "agenda" exists and
        // page 0 has returned titles or an empty state.
        Replications.await(() -> agenda() != null && rows(0) != null, "the agenda's first day");
    }

    private AgendaNavFragment agenda() {
        // Idles the main looper first, so pending fragment transactions and posted UI work are
        // applied before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (AgendaNavFragment) fm.findFragmentByTag("agenda");
    }

    private AgendaFragmentView.AgendaViewHolder holder() {
        return agenda().getNavView().getViewHolder();
    }

    /** The titles shown by the day page at this pager position (or its empty state's title), null before they load. */
    private List<String> rows(int position) {
        // There is no adapter until the calendar source has loaded, and null keeps await()
        // polling.
        if (holder().pager.getAdapter() == null) {
            return null;
        }
        // Takes the page fragment that the pager's adapter gives for this position; its view can
        // still be null if it is not yet created.
        View view = ((android.support.v4.app.Fragment) holder().pager.getAdapter()
                .instantiateItem(holder().pager, position)).getView();
        // A visible empty state wins over the list, and its title comes back as a one-element
        // list, so "Nothing found" compares like a row.
        if (view != null && view.findViewById(R.id.empty).getVisibility() == View.VISIBLE) {
            return Arrays.asList(((TextView) view.findViewById(R.id.emptyTitle)).getText().toString());
        }
        // A missing view or a list without an adapter counts as not yet loaded; null never equals
        // a title list.
        ListAdapter adapter = view != null ? ((ListView) view.findViewById(R.id.rows)).getAdapter() : null;
        if (adapter == null) {
            return null;
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((BaseRowInfo) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void agendaPagesThroughTheEnabledDaysAndThePickerFollows() throws Exception {
        // Three pages from four days, because the disabled Wed has no page.
        assertEquals(3, holder().pager.getAdapter().getCount());
        assertEquals(Arrays.asList("Keynote", "Lunch"), rows(0));
        await(1, "Web panel");

        // The picker's first child's first child holds one view per day, the disabled day
        // included.
        ViewGroup days = (ViewGroup) ((ViewGroup) holder().getCalendarPicker().getChildAt(0)).getChildAt(0);
        assertEquals(4, days.getChildCount());
        // Thu is picker index 3 but pager position 2, since the disabled day is skipped.
        days.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, holder().pager.getCurrentItem());
        await(2, "AI lab");

        // The reverse direction: moving the pager selects the matching day in the picker and
        // deselects the previous one.
        holder().pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, days.getChildAt(0).isSelected());
        assertEquals(false, days.getChildAt(3).isSelected());
    }

    @Test
    public void searchAndTheTagFilterSheetNarrowTheRowsAndShowNoResults() throws Exception {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // With no filter active, the filter item shows the unselected icon.
        assertEquals(R.drawable.ic_filter_unselected, iconOf(menu));
        menu.findItem(R.id.menu_search).expandActionView();
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Submitting the query reruns the rows source with search set; page 0 narrows to Lunch.
        search.setQuery("Lun", true);
        await(0, "Lunch");
        search.setQuery("zzz", true);
        await(0, "Nothing found");
        // Clears the query without submitting; idleFor advances the clock 20 ms so delayed
        // main-looper work can run before the rows are checked.
        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        await(0, "Keynote", "Lunch");

        // Opens the filter sheet, which is looked up under its tag in the agenda's own fragment
        // manager.
        menu.performIdentifierAction(R.id.menu_filtering_trigger, 0);
        View sheet = agenda().getFragmentManager().findFragmentByTag("agenda_filter_dialog").getView();
        // The first filter's options; a "tags" mode filter is expected to lay them out in a
        // FlexboxLayout.
        ViewGroup tags = ((ViewGroup) sheet.findViewById(R.id.filtersList)).getChildAt(0).findViewById(R.id.options);
        assertTrue(tags instanceof FlexboxLayout);
        assertEquals("AI", ((TextView) tags.getChildAt(0)).getText().toString());
        // Selecting AI leaves Keynote on Mon (Lunch has an empty tag) and no rows on Tue, so Tue
        // shows the no_results title.
        tags.getChildAt(0).performClick();
        assertTrue(tags.getChildAt(0).isSelected());
        await(0, "Keynote");
        holder().pager.setCurrentItem(1);
        await(1, "Nothing found");
        // Re-reads the options menu, since it may have been rebuilt, and expects the selected icon
        // while a filter is active.
        assertEquals(R.drawable.ic_filter_selected, iconOf(shadowOf(activity).getOptionsMenu()));

        // Clear all deselects the chip, and Tue reloads to its unfiltered row.
        sheet.findViewById(R.id.clearAll).performClick();
        assertFalse(tags.getChildAt(0).isSelected());
        await(1, "Web panel");
    }

    @Test
    public void filterItemIsBackAfterAClearedSearchAndAMenuRebuild() throws Exception {
        // After a search is cleared and the menu is rebuilt, the filter item must still be
        // visible, the search view collapsed and the icon unselected.
        MenuItem searchItem = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        search.setQuery("Lun", true);
        await(0, "Lunch");
        search.setQuery("", false);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_filtering_trigger).isVisible());
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.menu_search).isActionViewExpanded());
        assertTrue(menu.findItem(R.id.menu_filtering_trigger).isVisible());
        assertEquals(R.drawable.ic_filter_unselected, iconOf(menu));
    }

    @Test
    public void aDocumentOverTheAgendaShowsOnlyItsOwnItemsAndBackBringsTheAgendasBack() throws Exception {
        // Visible item ids in menu order while the agenda is on top.
        List<Integer> agendaItems = Arrays.asList(R.id.menu_filtering_trigger, R.id.menu_search);
        assertEquals(agendaItems, shownItems());
        File pdf = new File(activity.getFilesDir(), "talk.pdf");
        // Writes real PDF bytes to a file so that the document nav has a file to open.
        Files.write(pdf.toPath(), DocumentNavFragmentTest.pdf());
        PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getDatabase().getDocument("talk").putProperties(
                ImmutableMap.of("fp_type", "nav", "type", "document", "doc_location", pdf.toURI().toString(), "file_sharing_enabled", true));
        PrireRoUri.parse("prirero://opennav?{\"_id\":\"talk\"}", false).getFunction()
                .execute(fm.findFragmentById(R.id.fullscreen_container));
        // The agenda fragment must still be found under its tag while the document sits above it.
        Replications.await(() -> agenda() != null && fm.findFragmentByTag("talk") != null, "the document");
        // Only the document's share item shows; the agenda's items are hidden.
        assertEquals(Arrays.asList(R.id.menu_share_pdf), shownItems());

        // Back pops the document, and the agenda's two items are expected to show again in the
        // same order.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(agendaItems, shownItems());
    }

    /**
     * Collects the ids of visible items only, in menu position order.
     */
    private List<Integer> shownItems() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                ids.add(menu.getItem(i).getItemId());
            }
        }
        return ids;
    }

    @Test
    public void rowsUpdateReloadsTheDayPagesAndADocumentChangeReloadsTheDays() throws Exception {
        // The new rows source returns the same single row for every page.
        sources.put("rows", "function(ctx, params, done) { done(null, [{title: 'Moved'}]); }");
        scriptedEvent.writeScripts(ImmutableMap.of("agenda", sources));
        HashMap<String, Object> data = new HashMap<>(ImmutableMap.of("target", "agenda"));
        // A rows:update notification targeting "agenda" on the session action should reload the
        // day pages but keep the three days.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(AppReloadFilter.getAction("session"))
                .putExtra(AppReloadFilter.EXTRA_NOTIFICATION_TYPE, "rows:update")
                .putExtra(AppReloadFilter.EXTRA_NOTIFICATION_DATA, data));
        await(0, "Moved");
        assertEquals(3, holder().pager.getAdapter().getCount());

        // One day with no pagination, and rows that are always empty.
        sources.put("calendar", "function(ctx, params, done) { done(null, {days: [{title: 'Fri'}]}); }");
        sources.put("rows", "function(ctx, params, done) { done(null, []); }");
        scriptedEvent.writeScripts(ImmutableMap.of("agenda", sources));
        // A new "session" document in the database is expected to reload the calendar as well: one
        // page, a hidden picker because there is a single day, and the no_content title because
        // neither search nor a filter is set.
        PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getDatabase().getDocument("s1")
                .putProperties(ImmutableMap.of("fp_type", "session"));
        Replications.await(() -> holder().pager.getAdapter().getCount() == 1, "one day");
        assertEquals(View.GONE, holder().getCalendarPicker().getVisibility());
        await(0, "Nothing planned");
    }

    @Test
    public void daysStayPickableAfterAReloadThatBringsNoDays() throws Exception {
        // A reload that returns no days at all.
        sources.put("calendar", "function(ctx, params, done) { done(null, {days: []}); }");
        scriptedEvent.writeScripts(ImmutableMap.of("agenda", sources));
        PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getDatabase().getDocument("s1")
                .putProperties(ImmutableMap.of("fp_type", "session"));
        // Waits until the fragment's private calendarInfo is null, which this test takes as the
        // sign that the empty reload has been applied; a fixed pause follows.
        Replications.await(() -> ReflectionHelpers.getField(agenda(), "calendarInfo") == null, "the reload");
        Thread.sleep(200);
        // The pager and picker are expected to keep the earlier four days: clicking Thu still
        // lands on position 2.
        holder().pager.setCurrentItem(1);
        ViewGroup days = (ViewGroup) ((ViewGroup) holder().getCalendarPicker().getChildAt(0)).getChildAt(0);
        days.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, holder().pager.getCurrentItem());
    }

    private void await(int position, String... titles) throws InterruptedException {
        // Compares the whole list in order; the rows(position) null case never matches, so polling
        // continues until the page loads.
        Replications.await(() -> Arrays.asList(titles).equals(rows(position)), Arrays.toString(titles));
    }

    private static int iconOf(Menu menu) {
        // Unwraps the DrawableCompat wrapper to reach the shadowed drawable, then reads the
        // resource id it was created from.
        return shadowOf((android.graphics.drawable.Drawable) DrawableCompat.unwrap(menu.findItem(R.id.menu_filtering_trigger).getIcon())).getCreatedFromResId();
    }
}
