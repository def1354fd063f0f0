package com.prirero.android.fragments;

import android.support.v4.app.Fragment;

import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.List;

/**
 * One page of the sessions pager: a list of session rows, narrowed by the search text and filters
 * it gets at creation and through the SEARCH_RECEIVER / FILTER_RECEIVER local broadcasts.
 */
public class SessionsListFragment extends Fragment {

    public static final String SEARCH_RECEIVER = "SessionsListFragment#search";
    public static final String FILTER_RECEIVER = "SessionsListFragment#filter";

    public static SessionsListFragment newInstance(SessionsNavDoc navDoc, List<BaseRowInfo> rows, String search, FiltersDocument filtersDocument) {
        throw new UnsupportedOperationException();
    }
}
