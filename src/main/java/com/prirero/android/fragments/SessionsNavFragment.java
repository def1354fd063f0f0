/*
 * Shows a pager of session pages that are loaded from the nav's data source in numbered parts.
 * onCreateView sets up the toolbar and the adapter, applies the saved filters, then starts from
 * part 0 through onReloadTriggered. Selecting the last page asks for the next part. Each load
 * writes its part number into the data source params. The result replaces the adapter's list for
 * part 0 and is appended for later parts. Filters are read again on every back stack change, such
 * as when the filter screen opened from the menu is popped. The search field passes submitted
 * queries to the adapter.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Objects;
import com.prirero.android.R;
import com.prirero.android.adapters.pagers.SessionsViewPagerAdapter;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sessions screen: a pager of session lists, one page per SessionPage (e.g. per day). The pages come from the nav's
 * data source in parts ("page" = 0, 1, …): the next part loads when the last page is shown, and its pages merge into
 * those of the same title.
 */
public class SessionsNavFragment extends NavFragment<SessionsNavDoc, NavFragmentView> {

    private static final String TAG = SessionsNavFragment.class.getSimpleName();
    /**
     * Key of the data source parameter that carries the number of the part to load.
     */
    public static final String KEY_PAGE = "page";

    private SessionsViewPagerAdapter pagerAdapter;
    /**
     * Number of the next part to request. The load callback sets it to part + 1, so after parts 0
     * and 1 have arrived it is 2.
     */
    private int loadedParts;
    /**
     * Becomes true once a part comes back null or empty, or when the source has no params map to
     * carry the part number. After that, reaching the last page loads nothing more.
     */
    private boolean allPartsLoaded;

    /**
     * Runs on every back stack change of the fragment manager, not only when the filter screen
     * closes. The null check covers changes that happen before onCreateView has built the adapter,
     * and the second check skips navs without filters.
     */
    private final FragmentManager.OnBackStackChangedListener filtersListener = () -> {
        if (pagerAdapter != null && navDoc.getFilters() != null) {
            pagerAdapter.filter(getFiltersDocument());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the listener lives exactly as long
        // as this fragment instance.
        getFragmentManager().addOnBackStackChangedListener(filtersListener);
    }

    @Override
    public void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(filtersListener);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateFragmentView(inflater, container, R.layout.fragment_sessions_nav);
        // This view sets up only the toolbar; the pager is wired by hand below.
        new NavFragmentView<SessionsNavDoc, SessionsNavFragment>(this, navDoc, root) {
            @Override
            public void setupViews() {
                setupToolBar();
            }
        }.setupViews();
        // Uses the child fragment manager, because the pager's pages live inside this fragment.
        pagerAdapter = new SessionsViewPagerAdapter(getChildFragmentManager(), getContext(), navDoc);
        // Filters are applied once up front, before any data has loaded. Later changes come
        // through filtersListener.
        if (navDoc.getFilters() != null) {
            pagerAdapter.filter(getFiltersDocument());
        }
        ViewPager pager = root.findViewById(R.id.sessions_pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the last position triggers a load. For example, with 3 pages from part 0,
                // selecting position 2 requests part 1.
                if (position == pagerAdapter.getCount() - 1 && !allPartsLoaded) {
                    loadPart(loadedParts);
                }
            }
        });
        // Starts the first load as soon as the pager exists. A later reload repeats this path.
        onReloadTriggered();
        return root;
    }

    @Override
    protected void onReloadTriggered() {
        // Resetting the counters makes the next result go through the part-0 branch, which
        // replaces every page instead of appending.
        loadedParts = 0;
        allPartsLoaded = false;
        loadPart(0);
    }

    private void loadPart(int part) {
        // The part number is put into the data source's own params map under "page". When the
        // source has no params, no part number can be sent.
        Map<String, Object> params = navDoc.getDataSource().getParams();
        if (params != null) {
            params.put(KEY_PAGE, part);
        }
        // The progress bar stays visible until the callback below hides it.
        view.showProgressBar();
        // The anonymous TypeReference keeps the generic List<SessionPage> type, so the loader can
        // deserialize the JSON into session pages.
        navDoc.getSourceLoader().loadTypedSource(new TypeReference<List<SessionPage>>() {
        }, new TypedSourceConsumer<List<SessionPage>>() {
            @Override
            public void onTypedSourceLoaded(List<SessionPage> pages) {
                view.hideProgressBar();
                // Derived from the part that was requested, not from the current counter.
                loadedParts = part + 1;
                // For example, part 2 returning [] sets allPartsLoaded, and no further part is
                // requested.
                allPartsLoaded = pages == null || pages.isEmpty() || params == null;
                // Part 0 always replaces the list. A null result becomes an empty list, which
                // clears the pages. Later parts are appended only when they brought pages.
                if (part == 0) {
                    pagerAdapter.updateList(pages != null ? pages : new ArrayList<>());
                } else if (!allPartsLoaded) {
                    pagerAdapter.addList(pages);
                }
            }
        });
    }

    /**
     * @return the filters with the choices saved in the event's settings, else the nav's own
     */
    private FiltersDocument getFiltersDocument() {
        try {
            // The chosen filters are stored in the active event's settings under the nav filters'
            // id. Null means nothing has been saved yet.
            FiltersDocument saved = mApp.getActiveEvent().getEventSettingsDb().get(navDoc.getFilters().getId(), FiltersDocument.class);
            return saved != null ? saved : navDoc.getFilters();
        } catch (KeyValueDb.KeyValueDbException e) {
            PrireRoLog.e(TAG, "Unable to read the chosen filters", e);
            return navDoc.getFilters();
        }
    }

    @Override
    public void setNavMenu() {
        Menu menu = inflateMenu(R.menu.list_nav_options);
        MenuItem filtersItem = menu.findItem(R.id.menu_filtering_trigger);
        // The filter entry exists only for navs that define filters.
        filtersItem.setVisible(navDoc.getFilters() != null);
        if (navDoc.getFilters() != null) {
            // The icon switches to the selected variant as soon as any filter choice is saved.
            filtersItem.setIcon(getFiltersDocument().getSelectedFilterChoices().isEmpty() ? R.drawable.ic_filter_unselected : R.drawable.ic_filter_selected);
            Themer.themeMenuItemIcon(filtersItem);
            filtersItem.setOnMenuItemClickListener(item -> {
                // The filter screen is added on top of the back stack. Popping it fires
                // filtersListener, which filters the pages again.
                FragmentHelper.addTopFragment(FilterFragment.newInstance(navDoc.getId(), getFiltersDocument()), "filters", false);
                return true;
            });
        }
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search item's title comes from the translations.
        searchItem.setTitle(getTrHelper().find("general.search"));
        ((SearchView) searchItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true tells SearchView that the submit was handled here.
                pagerAdapter.search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the field resets the search with null. Other typing only takes effect
                // on submit. Returning false keeps the SearchView default handling.
                if (newText.isEmpty()) {
                    pagerAdapter.search(null);
                }
                return false;
            }
        });
    }

    /**
     * One page of sessions: its title and its rows. Pages with the same title are the same page.
     */
    public static class SessionPage {

        @JsonProperty("title")
        private String title;

        /**
         * Starts as an empty list, but the JSON can set it to null, which is why merge checks both
         * sides.
         */
        @JsonProperty("values")
        private List<BaseRowInfo> values = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public List<BaseRowInfo> getValues() {
            return values;
        }

        /**
         * Appends the other page's rows to this page's.
         */
        public void merge(SessionPage other) {
            // Pages without rows add nothing. A null list on this side is created before the rows
            // are appended.
            if (other.values != null) {
                if (values == null) {
                    values = new ArrayList<>();
                }
                values.addAll(other.values);
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Only the title counts, and two null titles are equal. hashCode uses the same field,
            // so hash-based collections treat such pages as one.
            return this == obj || (obj instanceof SessionPage && Objects.equal(title, ((SessionPage) obj).title));
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(title);
        }
    }
}
