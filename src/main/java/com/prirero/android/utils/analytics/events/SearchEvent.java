package com.prirero.android.utils.analytics.events;

/**
 * A search was run; the flag tells whether it came from the agenda.
 */
public class SearchEvent extends AnalyticsEvent {

    public SearchEvent(boolean fromAgenda) {
        super("search");
        putProperty("from_agenda", fromAgenda);
    }
}
