package com.prirero.android.models.agenda;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * One day of the agenda's calendar: whether it can be picked and the pagination its rows are
 * loaded with.
 */
public class DayInfo implements Serializable {

    private static final long serialVersionUID = 3356155390316541259L;

    @JsonProperty("title")
    private String title;

    @JsonProperty("enabled")
    private boolean enabled = true;

    @JsonProperty("pagination")
    private Map<String, Object> paginationInfo;

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Map<String, Object> getPaginationInfo() {
        return paginationInfo;
    }
}
