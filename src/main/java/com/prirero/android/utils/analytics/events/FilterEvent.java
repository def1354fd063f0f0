package com.prirero.android.utils.analytics.events;

/**
 * Filters applied: from the filter screen (true) or the agenda filter dialog (false), and whether
 * any choice was changed.
 */
public class FilterEvent extends AnalyticsEvent {

    public FilterEvent(boolean fromFilterScreen, boolean isAFilterModified) {
        super("filter");
        putProperty("from_filter_screen", fromFilterScreen);
        putProperty("modified", isAFilterModified);
    }
}
