package com.prirero.android.ui.inflaters.rowinfo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Base of the models of list rows, such as the rows of a sessions page: a title, a subtitle and the filter choices
 * the row has (filter id to choice ids).
 */
public class BaseRowInfo implements Serializable {
    private static final long serialVersionUID = -3108478082863803126L;

    @JsonProperty("title")
    private String title;

    @JsonProperty("subtitle")
    private String subtitle;

    @JsonProperty("filters")
    private Map<String, List<String>> filterChoices;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Map<String, List<String>> getFilterChoices() {
        return filterChoices;
    }
}
