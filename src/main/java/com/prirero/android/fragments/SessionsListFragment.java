/*
 * Filters a fixed set of session rows by a search text and by selected filter choices, and shows
 * the matches in a ListView. newInstance sets the initial rows, search and filters directly on the
 * fields. Later changes arrive as local broadcasts, which the receiver stores before rebuilding
 * the list through showRows. The receiver is registered when the view is made and unregistered
 * when it goes, so every page with a live view follows the same search and filters.
 */
package com.prirero.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.inflaters.rowinfo.RowInfoAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One page of the sessions pager: a list of session rows, narrowed by the search text and filters
 * it gets at creation and through the SEARCH_RECEIVER / FILTER_RECEIVER local broadcasts.
 */
public class SessionsListFragment extends Fragment {

    public static final String SEARCH_RECEIVER = "SessionsListFragment#search";
    public static final String FILTER_RECEIVER = "SessionsListFragment#filter";

    private List<BaseRowInfo> rows;
    private String search;
    private FiltersDocument filtersDocument;
    private ListView list;

    /**
     * Any action other than SEARCH_RECEIVER is taken as a filter update, because the registered
     * filter lets in only the two actions. The adapter is rebuilt at once.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SEARCH_RECEIVER.equals(intent.getAction())) {
                search = intent.getStringExtra("search");
            } else {
                filtersDocument = (FiltersDocument) intent.getSerializableExtra("filter");
            }
            showRows();
        }
    };

    @SuppressWarnings("unchecked")
    public static SessionsListFragment newInstance(SessionsNavDoc navDoc, List<BaseRowInfo> rows, String search, FiltersDocument filtersDocument) {
        SessionsListFragment fragment = new SessionsListFragment();
        // Null rows become an empty list, so showRows then shows nothing.
        fragment.rows = rows != null ? rows : Collections.emptyList();
        fragment.search = search;
        fragment.filtersDocument = filtersDocument;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getContext());
        IntentFilter filter = new IntentFilter(SEARCH_RECEIVER);
        filter.addAction(FILTER_RECEIVER);
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(receiver, filter);
        showRows();
        return list;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private void showRows() {
        List<BaseRowInfo> shown = new ArrayList<>();
        // A row is kept only when it matches both the search and the filters. A new adapter
        // replaces the old one on each call.
        for (BaseRowInfo row : rows != null ? rows : Collections.<BaseRowInfo>emptyList()) {
            if (matchesSearch(row) && matchesFilters(row)) {
                shown.add(row);
            }
        }
        list.setAdapter(new RowInfoAdapter(getContext(), shown));
    }

    private boolean matchesSearch(BaseRowInfo row) {
        if (search == null || search.isEmpty()) {
            return true;
        }
        // A case-insensitive substring test over the title and subtitle joined by a space, e.g.
        // search "keynote" matches the title "Opening Keynote" with any subtitle.
        String text = (row.getTitle() + " " + row.getSubtitle()).toLowerCase();
        return text.contains(search.toLowerCase());
    }

    private boolean matchesFilters(BaseRowInfo row) {
        if (filtersDocument == null || filtersDocument.getSelectedFilterChoices() == null) {
            return true;
        }
        // Filter keys are ANDed and the choices within one key are ORed; keys with no selected
        // choice are skipped. E.g. selected {track:[A,B]} keeps a row with track [B] and drops a
        // row with track [C] or with no track.
        for (Map.Entry<String, List<String>> selected : filtersDocument.getSelectedFilterChoices().entrySet()) {
            List<String> rowChoices = row.getFilterChoices() != null ? row.getFilterChoices().get(selected.getKey()) : null;
            if (selected.getValue() != null && !selected.getValue().isEmpty()
                    && (rowChoices == null || Collections.disjoint(rowChoices, selected.getValue()))) {
                return false;
            }
        }
        return true;
    }
}
