package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.FiltersDocument;

/**
 * Nav document of the sessions screen (type "sessions"): its pages come from the nav's data source, its filters
 * (with no choice picked) from "filters".
 */
public class SessionsNavDoc extends NavDoc {

    @JsonProperty("filters")
    private FiltersDocument filters;

    /**
     * @return the filters the sessions can be narrowed by, or null
     */
    public FiltersDocument getFilters() {
        return filters;
    }
}
