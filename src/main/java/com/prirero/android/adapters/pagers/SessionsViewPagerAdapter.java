/*
 * Supplies a ViewPager with one SessionsListFragment per session page, kept in a list that
 * updateList replaces, addList merges into and clear empties, each followed by
 * notifyDataSetChanged. Because getItemPosition reports every page as gone, each change makes the
 * pager rebuild its fragments through getItem. getItem passes each page's rows plus the current
 * nav document, search and filters. search and filter store their value for fragments built later
 * and broadcast it locally to fragments already shown.
 */
package com.prirero.android.adapters.pagers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.SessionsListFragment;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.reporting.CrittercismSentry;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.StreamSupport;

public class SessionsViewPagerAdapter extends FragmentStatePagerAdapter {


    protected static final String TAG = SessionsViewPagerAdapter.class.getSimpleName();

    protected Context mContext;

    /**
     * The page at index i backs pager position i; getCount and getPageTitle read this list
     * directly.
     */
    protected List<SessionsNavFragment.SessionPage> sessionPages = new ArrayList<>();

    protected String mSearch;

    protected SessionsNavDoc mNavDoc;

    protected FiltersDocument mFiltersDocument;

    public SessionsViewPagerAdapter(FragmentManager fm, Context ctx, SessionsNavDoc navDoc) {
        super(fm);
        mContext = ctx;
        mNavDoc = navDoc;
    }

    @Override
    public SessionsListFragment getItem(int pagePosition) {
        SessionsListFragment fragment = null;

        if (sessionPages != null && sessionPages.size() != 0) {

            final List<BaseRowInfo> newSingleDaySessionData = sessionPages.get(pagePosition).getValues();

            fragment = SessionsListFragment.newInstance(mNavDoc, newSingleDaySessionData, mSearch, mFiltersDocument);
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every fragment as removed, so notifyDataSetChanged makes the pager
        // recreate them all via getItem with fresh rows, search and filters.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return sessionPages.size();
    }

    @Override
    public String getPageTitle(int position) {
        return sessionPages.get(position).getTitle();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Failures while the pager commits its fragment transaction are logged and reported
        // instead of crashing.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException | IllegalStateException e) {
            PrireRoLog.e(TAG, "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate", e);
            CrittercismSentry.logHandledException(e, "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }


    public List<SessionsNavFragment.SessionPage> getSessionPages() {
        // This is the adapter's own list, so changes made through it reach the pager only after a
        // later notifyDataSetChanged.
        return sessionPages;
    }

    public void search(final String search) {
        // Kept so fragments later built by getItem start with this search; live fragments get it
        // from the broadcast.
        mSearch = search;
        Intent i = new Intent(SessionsListFragment.SEARCH_RECEIVER);
        i.putExtra("search", search);
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(i);
    }

    public void filter(FiltersDocument filtersDocument)
    {
        mFiltersDocument = filtersDocument;
        Intent intent = new Intent(SessionsListFragment.FILTER_RECEIVER);
        intent.putExtra("filter", filtersDocument);
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);
    }

    public void updateList(List<SessionsNavFragment.SessionPage> list) {
        try {
            sessionPages.clear();
            sessionPages.addAll(list);
            // Any exception here is only logged, so the pages may already have changed without the
            // pager being told.
            notifyDataSetChanged();
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Fragment not in Fragment manager anymore", e);
        }
    }

    public void addList(List<SessionsNavFragment.SessionPage> listPart) {
        try {
            // Merge into an existing matching page, or append as a new page
            for (final SessionsNavFragment.SessionPage newSessionPage : listPart) {
                // findAny ends the stream before ifPresentOrElse runs, so appending here is safe
                // for the iteration. Appended pages are searched by later entries, so duplicates
                // within listPart merge too: with pages [A] and listPart [A2, B, B2], where A2
                // equals A and B2 equals B, the result is two pages.
                StreamSupport.stream(sessionPages)
                        .filter(newSessionPage::equals)
                        .findAny()
                        .ifPresentOrElse(p -> p.merge(newSessionPage), () -> sessionPages.add(newSessionPage));
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Fragment not in Fragment manager anymore", e);
        }
    }

    public void clear() {
        // With no pages getCount returns zero, so the pager removes every fragment.
        sessionPages.clear();
        notifyDataSetChanged();
    }
}
