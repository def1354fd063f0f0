/*
 * Maps the settings document by Jackson: "_id", a "filters" list of filters each holding its
 * choices, and a "selected" map from filter id to picked choice ids, which links to them by id
 * only. Every list and the map start empty, so a missing key reads as an empty collection, not
 * null. The getters hand out the live collections, so changes through them change this document,
 * while the setter swaps the selection map whole.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The filters a list offers and the choices the user picked, kept in the event's settings store under its id.
 */
public class FiltersDocument implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One filter: a titled group of choices, shown collapsed or expanded.
     */
    public static class Filter implements Serializable {

        private static final long serialVersionUID = 1L;

        @JsonProperty("id")
        private String id;

        @JsonProperty("title")
        private String title;

        /**
         * False when the JSON has no "collapsed" key, so such a filter shows expanded.
         */
        @JsonProperty("collapsed")
        private boolean collapsed;

        @JsonProperty("choices")
        private List<Choice> choices = new ArrayList<>();

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isCollapsed() {
            return collapsed;
        }

        public List<Choice> getChoices() {
            return choices;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("id", id)
                    .add("title", title)
                    .add("collapsed", collapsed)
                    .add("choices", choices)
                    .toString();
        }
    }

    /**
     * One choice of a filter.
     */
    public static class Choice implements Serializable {

        private static final long serialVersionUID = 1L;

        @JsonProperty("id")
        private String id;

        @JsonProperty("title")
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("id", id)
                    .add("title", title)
                    .toString();
        }
    }

    @JsonProperty("_id")
    private String id;

    /**
     * Filled from the "filters" key despite the field's name.
     */
    @JsonProperty("filters")
    private List<Filter> availableFilters = new ArrayList<>();

    /**
     * Filter id to the ids of its picked choices.
     */
    @JsonProperty("selected")
    private Map<String, List<String>> selectedFilterChoices = new HashMap<>();

    public String getId() {
        return id;
    }

    public List<Filter> getAvailableFilters() {
        return availableFilters;
    }

    /**
     * For example {"day": ["mon", "tue"]} picks two choices of filter "day"; the ids are not
     * checked against the available filters here.
     */
    public Map<String, List<String>> getSelectedFilterChoices() {
        return selectedFilterChoices;
    }

    /**
     * The map is stored as passed, without copying; a null makes the getter return null.
     */
    public void setSelectedFilterChoices(Map<String, List<String>> selectedFilterChoices) {
        this.selectedFilterChoices = selectedFilterChoices;
    }

    @Override
    public String toString() {
        // Nested filters and choices print through their own toString, so this shows the whole
        // tree.
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("availableFilters", availableFilters)
                .add("selectedFilterChoices", selectedFilterChoices)
                .toString();
    }
}
