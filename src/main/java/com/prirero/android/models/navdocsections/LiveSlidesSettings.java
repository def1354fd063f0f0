/*
 * Holds the live slides endpoint and polling interval read from JSON by Jackson, with value
 * equality over both fields and a readable toString for logs.
 */
package com.prirero.android.models.navdocsections;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Where a document nav polls its live slides, and how often.
 */
public class LiveSlidesSettings {

    @JsonProperty("live_slides_url")
    private String liveSlidesUrl;

    /**
     * An absent key leaves 0, and nothing here checks the range of the value.
     */
    @JsonProperty("refresh_interval")
    private int refreshInterval;

    public String getLiveSlidesUrl() {
        return liveSlidesUrl;
    }

    /**
     * @return the polling interval in seconds
     */
    public int getRefreshInterval() {
        return refreshInterval;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LiveSlidesSettings)) {
            return false;
        }
        LiveSlidesSettings other = (LiveSlidesSettings) o;
        // The int is compared first. The URL matches when it is null on both sides.
        return refreshInterval == other.refreshInterval && Objects.equal(liveSlidesUrl, other.liveSlidesUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(liveSlidesUrl, refreshInterval);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("liveSlidesUrl", liveSlidesUrl)
                .add("refreshInterval", refreshInterval)
                .toString();
    }
}
