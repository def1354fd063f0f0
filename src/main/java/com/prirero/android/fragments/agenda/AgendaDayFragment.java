/*
 * Shows the agenda rows of one day in a list, or the agenda's empty state when the day has none.
 * The pager calls setDay before the view is created. Rows are requested from the pager adapter by
 * day index with showRows as the callback, both when the view is created and on every
 * AGENDA_DAY_UPDATE local broadcast. The receiver is registered only while the view exists, and
 * rowsList is cleared with it so late callbacks do nothing.
 */
package com.prirero.android.fragments.agenda;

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
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.adapters.AgendaViewPagerAdapter;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.RowInfoAdapter;

import java.util.List;

/**
 * One page of the agenda pager: the rows of one day, or the agenda's empty state.
 */
public class AgendaDayFragment extends Fragment {

    private AgendaViewPagerAdapter pagerAdapter;
    private AgendaProvider agendaProvider;
    private int dayIndex;
    private ListView rowsList;
    private View emptyState;

    /**
     * Any agenda update broadcast reloads this day, whichever day changed.
     */
    private final BroadcastReceiver rowsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRows();
        }
    };

    /**
     * Must be called before onCreateView. Without it, loadRows does nothing and the list stays
     * blank.
     */
    public void setDay(AgendaViewPagerAdapter pagerAdapter, AgendaProvider agendaProvider, int dayIndex) {
        this.pagerAdapter = pagerAdapter;
        this.agendaProvider = agendaProvider;
        this.dayIndex = dayIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda_day, container, false);
        rowsList = view.findViewById(R.id.rows);
        emptyState = view.findViewById(R.id.empty);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(rowsUpdatedReceiver,
                new IntentFilter(AgendaNavFragment.AGENDA_DAY_UPDATE));
        loadRows();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registration in onCreateView. rowsList is set to null so that a row callback
        // arriving after this returns early.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(rowsUpdatedReceiver);
        rowsList = null;
        super.onDestroyView();
    }

    private void loadRows() {
        if (pagerAdapter != null) {
            // The adapter answers through showRows, possibly after this view has been destroyed.
            pagerAdapter.loadRows(dayIndex, this::showRows);
        }
    }

    private void showRows(List<BaseAgendaRowInfo> rows) {
        // Guards against a callback that arrives after onDestroyView.
        if (rowsList == null) {
            return;
        }
        // A null list and an empty list both show the empty state.
        boolean empty = rows == null || rows.isEmpty();
        rowsList.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            // The texts come from the provider. When it has no empty state data, both texts are
            // cleared.
            AgendaNavDoc.EmptyStateData emptyStateData = agendaProvider.getEmptyStateData();
            ((TextView) emptyState.findViewById(R.id.emptyTitle)).setText(emptyStateData != null ? emptyStateData.getTitle() : null);
            ((TextView) emptyState.findViewById(R.id.emptyMessage)).setText(emptyStateData != null ? emptyStateData.getMessage() : null);
        } else {
            // A new adapter is built on every load, replacing the previous rows.
            rowsList.setAdapter(new RowInfoAdapter(getContext(), rows));
        }
    }
}
