package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://openeventslist: leaves the event and shows the app's events list.
 */
public class OpenEventsListFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
