package com.prirero.android.models.agenda;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One row of an agenda day page, as the agenda's data source returns it.
 */
public class BaseAgendaRowInfo implements Serializable {

    private static final long serialVersionUID = -8243447745938106374L;

    @JsonProperty("title")
    private String title;

    @JsonProperty("subtitle")
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
