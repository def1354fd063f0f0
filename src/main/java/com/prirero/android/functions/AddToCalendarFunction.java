/*
 * Opens the system calendar's new-event editor prefilled with "title", "description", "location"
 * and the "start" and "end" times. It hands the intent to SystemFunction.startActivity, which logs
 * rather than throws when no calendar app answers.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;

import com.prirero.android.helpers.CouchTyper;

import java.util.Map;

/**
 * Handles prirero://nativecalendar: adds an event to the device calendar.
 */
public class AddToCalendarFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        Map<String, Object> params = getParameters();
        // The begin and end extras are epoch milliseconds. A missing "start" or "end" falls back
        // to 0 through toLong's default.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, CouchTyper.toString(params.get("title")))
                .putExtra(CalendarContract.Events.DESCRIPTION, CouchTyper.toString(params.get("description")))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, CouchTyper.toString(params.get("location")))
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, CouchTyper.toLong(params.get("start"), 0))
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, CouchTyper.toLong(params.get("end"), 0));
        SystemFunction.startActivity(intent);
    }
}
