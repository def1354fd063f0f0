package com.prirero.android.models.navdocsections;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.prirero.android.models.NavEvent;

import java.util.List;

/**
 * A button a document nav adds to its action bar: its title and the nav events a tap runs.
 */
public class ActionBarButtonData {

    @JsonProperty("title")
    private String title;

    @JsonProperty("on")
    private List<NavEvent> navEventSpecs;

    /**
     * @return true when the button has a title and something to run
     */
    public boolean isValid() {
        return !Strings.isNullOrEmpty(title) && navEventSpecs != null && !navEventSpecs.isEmpty();
    }

    public String getTitle() {
        return title;
    }

    public List<NavEvent> getNavEventSpecs() {
        return navEventSpecs;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ActionBarButtonData)) {
            return false;
        }
        ActionBarButtonData other = (ActionBarButtonData) o;
        return Objects.equal(title, other.title) && Objects.equal(navEventSpecs, other.navEventSpecs);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(title, navEventSpecs);
    }
}
