package com.prirero.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prirero.android.fragments.agenda.AgendaProvider;

/**
 * Pager of the agenda: one page of rows per enabled day, loaded through the AgendaProvider.
 */
public class AgendaViewPagerAdapter extends FragmentStatePagerAdapter {

    private final AgendaProvider agendaProvider;

    public AgendaViewPagerAdapter(FragmentManager fm, AgendaProvider agendaProvider) {
        super(fm);
        this.agendaProvider = agendaProvider;
    }

    /**
     * Called when the calendar and filters were loaded again: the pages reload their rows.
     */
    public void onNavReady() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Fragment getItem(int position) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getCount() {
        return agendaProvider.getNumberOfDays();
    }
}
