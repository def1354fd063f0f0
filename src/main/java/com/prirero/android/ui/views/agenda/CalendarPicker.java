package com.prirero.android.ui.views.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prirero.android.models.agenda.DayInfo;

import java.util.List;

/**
 * Horizontal strip of the agenda's days; the selected day is highlighted and a tap picks a day.
 */
public class CalendarPicker extends FrameLayout {

    private Callbacks listener;

    public CalendarPicker(Context context) {
        super(context);
    }

    public CalendarPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDays(List<DayInfo> days) {
        throw new UnsupportedOperationException();
    }

    public void setListener(Callbacks listener) {
        this.listener = listener;
    }

    /**
     * Highlights the day at this index of the days list (disabled days counted).
     */
    public void updateSelectedPosition(int indexInCalendar) {
        throw new UnsupportedOperationException();
    }

    public void scrollToSelectedPosition() {
        throw new UnsupportedOperationException();
    }

    /**
     * Told when the user picks a day.
     */
    public interface Callbacks {
        void onDayPicked(int indexInCalendar);
    }
}
