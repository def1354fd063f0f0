/*
 * Binds the agenda screen's layout to its fragment: the constructor finds the sessions pager and
 * the calendar picker through a view holder, then themes them from the nav theme directives. The
 * calendar picker gets a fixed elevation, and setupViews only configures the toolbar.
 */
package com.prirero.android.ui.views;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.agenda.AgendaNavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.views.agenda.CalendarPicker;

public class AgendaFragmentView extends NavFragmentView<AgendaNavDoc, AgendaNavFragment>
{
    protected final AgendaViewHolder holder;

    public AgendaFragmentView( AgendaNavFragment frg, AgendaNavDoc navDoc, View root )
    {
        super( frg, navDoc, root );

        // The holder must be assigned before themeViews runs, because themeViews reads
        // holder.pager and holder.calendarPicker.
        holder = new AgendaViewHolder( root );
        themeViews();
    }

    @Override
    public AgendaViewHolder getViewHolder() { return holder; }

    @Override
    public void setupViews()
    {
        setupToolBar();
    }

    @Override
    protected void themeViews()
    {
        super.themeViews();
        final JsonNode navDirectives = getNavThemeDirectives();

        themeToolBar();

        Themer.themeViewPager( "view", holder.pager, navDirectives );
        // The value 4.0 goes through DeviceHelper.fromDensity before it is used as the calendar
        // picker's elevation.
        ViewCompat.setElevation( holder.calendarPicker, DeviceHelper.fromDensity( 4.0F ) );
    }

    public class AgendaViewHolder extends NavFragmentViewHolder
    {
        public final ViewPager pager;

        private final CalendarPicker calendarPicker;

        public AgendaViewHolder( View v )
        {
            super( v );

            pager = (ViewPager) v.findViewById( R.id.sessions_pager );
            calendarPicker = (CalendarPicker) v.findViewById( R.id.flCalendar );
        }

        public CalendarPicker getCalendarPicker() { return calendarPicker; }
    }
}
