/*
 * Lets the user pick filter choices for another nav fragment. The FiltersDocument and the target
 * fragment ID come from the arguments set by newInstance, and the adapter is built from the
 * document's available filters and current selections. Done, Clear all and back all end in
 * saveFiltersAndPopBack, which logs an analytics event, copies the adapter's checked positions
 * into the document, and stores it in the event settings database under its ID. The back stack is
 * popped only after that write succeeds. Opening and closing the screen leave breadcrumbs tagged
 * with the target ID.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.reporting.utils.CrittercismUtils;
import com.prirero.android.ui.elements.FilterExpandableAdapter;
import com.prirero.android.ui.views.FilterFragmentView;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.FilterEvent;

import java.io.IOException;
import java.util.Arrays;

public class FilterFragment extends CoreFragment {

    private static final String TAG = FilterFragment.class.getSimpleName();
    private static final String BREAD_CRUMB_NAME = "filtering of ";
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    FilterFragmentView view;
    private FilterExpandableAdapter filtersAdapter;

    private FiltersDocument filtersDoc;
    /**
     * Set on any child click and never reset; reported in FilterEvent as whether the user changed
     * a filter.
     */
    private boolean isAFilterModified;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the adapter and document across configuration changes;
        // setHasOptionsMenu is needed for onCreateOptionsMenu to be called.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        CrittercismUtils.leaveOpenScreenBreadcrumb(BREAD_CRUMB_NAME + getFilteringFragmentId());
        super.onStart();
        registerBackPressedListener();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        clearMenu();
        super.onCreateOptionsMenu(menu, inflater);
        inflateActionBar();
    }

    private void inflateActionBar() {

        Menu menu = inflateMenu(R.menu.filters_menu);

        MenuItem doneMenuItem = menu.findItem(R.id.menu_done);
        doneMenuItem.setTitle(TrHelper.getInstance().find("general.done"));
        doneMenuItem.setOnMenuItemClickListener(item -> {
            saveFiltersAndPopBack();
            return true;
        });

        MenuItem clearAllMenuItem = menu.findItem(R.id.menu_clear_all);
        clearAllMenuItem.setTitle(TrHelper.getInstance().find("filters.clear_all"));
        clearAllMenuItem.setOnMenuItemClickListener(item -> {
            // Clears all selections, then saves and closes through onBackPressed in one tap; this
            // path does not set isAFilterModified.
            filtersAdapter.clear();
            onBackPressed();
            return true;
        });

        Themer.themeMenuIcons(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup filtersListContainer = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_filter);
        view = new FilterFragmentView(filtersListContainer);
        // newInstance leaves out the argument when given null, so the code below needs the
        // fragment to have been created with a non-null document.
        filtersDoc = getFiltersDoc();

        filtersAdapter = new FilterExpandableAdapter(getActivity(), filtersDoc.getAvailableFilters(), filtersDoc.getSelectedFilterChoices());
        view.setAdapter(filtersAdapter);

        view.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            filtersAdapter.setClicked(groupPosition, childPosition);
            isAFilterModified = true;
            // Returning false leaves the list's default click handling in place.
            return false;
        });

        view.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            PrireRoLog.v(TAG, groupPosition + " : " + groupPosition + " ids: " + Arrays.toString(view.getCheckedItemIds()) + "\n id: " + id);
            return false;
        });

        // Expands every group that the document does not mark as collapsed, assuming adapter group
        // i matches available filter i.
        for (int i = 0; i < filtersAdapter.getGroupCount(); i++) {
            boolean collapsed = filtersDoc.getAvailableFilters().get(i).isCollapsed();
            if (!collapsed) {
                view.getExpandableListView().expandGroup(i);
            }
        }

        return filtersListContainer;
    }

    @Override
    public void onStop() {
        CrittercismUtils.leaveCloseScreenBreadcrumb(BREAD_CRUMB_NAME + getFilteringFragmentId());
        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        saveFiltersAndPopBack();
        // Consumes back; the screen closes only after the save succeeds.
        return true;
    }

    private void saveFiltersAndPopBack() {
        // The spinner is hidden only on error; on success the fragment is popped instead.
        view.showSpinner();

        trackFilterEvent();

        new SimpleTask() {
            @Override
            protected void doInBackground() throws IOException, KeyValueDb.KeyValueDbException {
                KeyValueDb eventSettingsDb = mApp.getActiveEvent().getEventSettingsDb();
                // Takes the selections from the adapter at save time, so every click made before
                // leaving is included.
                filtersDoc.setSelectedFilterChoices(filtersAdapter.getCheckedPositions());
                eventSettingsDb.put(filtersDoc.getId(), filtersDoc);
            }

            @Override
            protected void onError(Throwable t) {
                view.hideSpinner();
                super.onError(t);
                ErrorUiNotifier.showDialog(1600, "general.operation_failed");
            }

            @Override
            protected void onSuccess() {
                // The pop waits until the activity is visible, then uses the FragmentManager the
                // callback receives.
                AppHelper.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                    @Override
                    public void onAppVisible(FragmentManager currentFragmentManager) {
                        currentFragmentManager.popBackStack();
                    }
                });
            }
        }.execute();
    }

    private void trackFilterEvent() {
        AnalyticManager.getInstance().add(new FilterEvent(true, isAFilterModified));
    }

    /**
     * The ID is always stored, and the document only when it is non-null; getFiltersDoc then
     * returns null.
     */
    public static FilterFragment newInstance(String navFragmentUnderFilteringId, FiltersDocument filtersDoc) {
        FilterFragment filterFragment = new FilterFragment();
        Bundle arguments = new Bundle();
        arguments.putString("nav_fragment_under_filtering_id", navFragmentUnderFilteringId);
        if (filtersDoc != null) {
            arguments.putSerializable("doc_of_filters_with_choices", filtersDoc);
        }
        filterFragment.setArguments(arguments);
        return filterFragment;
    }

    protected FiltersDocument getFiltersDoc() {
        return (FiltersDocument) getArguments().getSerializable("doc_of_filters_with_choices");
    }

    protected String getFilteringFragmentId() {
        return getArguments().getString("nav_fragment_under_filtering_id");
    }
}
