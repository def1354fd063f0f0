package com.prirero.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prirero.android.fragments.agenda.AgendaDayFragment;
import com.prirero.android.fragments.agenda.AgendaProvider;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import java8.util.function.Consumer;

/**
 * Pager of the agenda: one page of rows per enabled day, loaded through the AgendaProvider.
 */
public class AgendaViewPagerAdapter extends FragmentStatePagerAdapter {

    private final AgendaProvider agendaProvider;
    private final Deque<Runnable> pendingLoads = new ArrayDeque<>();
    private boolean loading;
    private int numberOfDays;

    public AgendaViewPagerAdapter(FragmentManager fm, AgendaProvider agendaProvider) {
        super(fm);
        this.agendaProvider = agendaProvider;
        numberOfDays = agendaProvider.getNumberOfDays();
    }

    /**
     * Called when the calendar and filters were loaded again: the pages reload their rows.
     */
    public void onNavReady() {
        numberOfDays = agendaProvider.getNumberOfDays();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        AgendaDayFragment fragment = new AgendaDayFragment();
        fragment.setDay(this, agendaProvider, agendaProvider.getCalendarIndices().get(position));
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Loads one day's rows after the loads asked for before it, as they share the data source's params.
     */
    public void loadRows(int dayIndex, Consumer<List<BaseAgendaRowInfo>> onRows) {
        pendingLoads.add(() -> agendaProvider.getAgendaRows(dayIndex, null, new TypedSourceConsumer<List<BaseAgendaRowInfo>>() {
            @Override
            public void onTypedSourceLoaded(List<BaseAgendaRowInfo> rows) {
                loadNext();
                onRows.accept(rows);
            }

            @Override
            protected void onError(Throwable throwable) {
                super.onError(throwable);
                loadNext();
            }
        }));
        if (!loading) {
            loadNext();
        }
    }

    private void loadNext() {
        Runnable next = pendingLoads.poll();
        loading = next != null;
        if (next != null) {
            next.run();
        }
    }

    @Override
    public int getCount() {
        // The days it was last told of: a reload changes the provider's days before a new pager replaces this one.
        return numberOfDays;
    }
}
