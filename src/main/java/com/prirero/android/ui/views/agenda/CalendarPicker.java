/*
 * Builds a scrollable row of one TextView per day and keeps the selected index in
 * selectedPosition. setDays rebuilds the row and re-applies that index. A tap, or
 * updateSelectedPosition from outside, moves the highlight and centres the day; a tap also tells
 * the listener.
 */
package com.prirero.android.ui.views.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirero.android.helpers.Themer;

import com.prirero.android.models.agenda.DayInfo;

import java.util.List;

/**
 * Horizontal strip of the agenda's days; the selected day is highlighted and a tap picks a day.
 */
public class CalendarPicker extends FrameLayout {

    private Callbacks listener;
    private final HorizontalScrollView scroller;
    private final LinearLayout strip;
    /**
     * -1 means nothing is selected; getChildAt returns null for it, so nothing is highlighted or
     * scrolled.
     */
    private int selectedPosition = -1;

    public CalendarPicker(Context context) {
        this(context, null);
    }

    public CalendarPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new HorizontalScrollView(context);
        strip = new LinearLayout(context);
        scroller.addView(strip);
        addView(scroller);
    }

    public void setDays(List<DayInfo> days) {
        strip.removeAllViews();
        // 12dp of padding on every side, converted to pixels for this screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < days.size(); i++) {
            // A final copy of the loop index for the click lambda.
            final int indexInCalendar = i;
            TextView day = new TextView(getContext());
            day.setPadding(padding, padding, padding, padding);
            day.setText(days.get(i).getTitle());
            // A disabled day is greyed, and its tap does not reach the click listener.
            day.setEnabled(days.get(i).isEnabled());
            day.setTextColor(days.get(i).isEnabled() ? Color.BLACK : Color.GRAY);
            day.setOnClickListener(v -> {
                updateSelectedPosition(indexInCalendar);
                if (listener != null) {
                    listener.onDayPicked(indexInCalendar);
                }
            });
            strip.addView(day);
        }
        // Re-highlights the kept index on the new views; if the new list is shorter, no day is
        // highlighted, though the index stays.
        updateSelectedPosition(selectedPosition);
    }

    public void setListener(Callbacks listener) {
        this.listener = listener;
    }

    /**
     * Highlights the day at this index of the days list (disabled days counted).
     */
    public void updateSelectedPosition(int indexInCalendar) {
        selectedPosition = indexInCalendar;
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == indexInCalendar);
            strip.getChildAt(i).setBackgroundColor(i == indexInCalendar ? Themer.getColorPrimary() : Color.TRANSPARENT);
        }
        scrollToSelectedPosition();
    }

    public void scrollToSelectedPosition() {
        View day = strip.getChildAt(selectedPosition);
        if (day != null) {
            // Puts the day's centre at the picker's centre: with a picker width of 400, a day at
            // left 600 and 100 wide scrolls to 600 - 150 = 450, showing it from 150 to 250.
            scroller.smoothScrollTo(day.getLeft() - (getWidth() - day.getWidth()) / 2, 0);
        }
    }

    /**
     * Told when the user picks a day.
     */
    public interface Callbacks {
        void onDayPicked(int indexInCalendar);
    }
}
