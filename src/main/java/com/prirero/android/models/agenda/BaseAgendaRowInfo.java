package com.prirero.android.models.agenda;

import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

/**
 * One row of an agenda day page, as the agenda's data source returns it.
 */
public class BaseAgendaRowInfo extends BaseRowInfo {

    private static final long serialVersionUID = -8243447745938106374L;
}
