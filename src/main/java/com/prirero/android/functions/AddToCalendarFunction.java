package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://nativecalendar: adds an event to the device calendar.
 */
public class AddToCalendarFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
