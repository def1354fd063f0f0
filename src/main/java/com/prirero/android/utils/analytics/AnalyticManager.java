package com.prirero.android.utils.analytics;

import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.events.AnalyticsEvent;

/**
 * The app's analytics recorder: it logs every event it is given. No analytics service is called.
 */
public class AnalyticManager {

    private static final String TAG = AnalyticManager.class.getSimpleName();
    private static final AnalyticManager INSTANCE = new AnalyticManager();

    private AnalyticManager() {
    }

    public static AnalyticManager getInstance() {
        return INSTANCE;
    }

    public void add(AnalyticsEvent event) {
        PrireRoLog.i(TAG, "analytics event: " + event);
    }
}
