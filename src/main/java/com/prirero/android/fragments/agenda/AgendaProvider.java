/*
 * Lets the pager adapter and filter dialog reach agenda state: the fragment hands both one
 * anonymous implementation that reads its filters, enabled day indices and last narrowing time,
 * and loads rows through its source loader.
 */
package com.prirero.android.fragments.agenda;

import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.AgendaNavDoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface AgendaProvider extends Serializable {
	ArrayList<AgendaNavFragment.FilterCategory> getFilters();
	long getLastNarrowingTimestamp();
	void onFiltersUpdated();
	int getNumberOfDays();
	ArrayList<Integer> getCalendarIndices();
	/**
	 * In the fragment's implementation, a null pagination falls back to the pagination of calendar
	 * day dayIndex, and nothing loads while the calendar is missing.
	 */
	void getAgendaRows(int dayIndex,
	                   Map<String, Object> pagination,
	                   TypedSourceConsumer<List<BaseAgendaRowInfo>> listener
	);
	AgendaNavDoc.EmptyStateData getEmptyStateData();
}
