package com.prirero.android.models.agenda;

import java.io.Serializable;

/**
 * One row of an agenda day page, as the agenda's data source returns it.
 */
public class BaseAgendaRowInfo implements Serializable {

    private static final long serialVersionUID = -8243447745938106374L;
}
