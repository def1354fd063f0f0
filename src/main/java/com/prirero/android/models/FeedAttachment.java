/*
 * Holds one attachment card as Jackson fills it from the keys icon_url, title, subtitle and
 * action; with no setters, its values are set only by deserialization. Equality and hash both
 * cover all four fields, so cards can be compared and kept in hashed sets.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * A card attached to a feed post: icon, title, subtitle and the script its click runs.
 */
public class FeedAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("icon_url")
    private String iconUrl;

    @JsonProperty("title")
    private String title;

    @JsonProperty("subtitle")
    private String subtitle;

    /**
     * Null when the JSON has no action; equals and hashCode accept that through their
     * null-tolerant helpers.
     */
    @JsonProperty("action")
    private AppScriptInfo action;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public AppScriptInfo getAction() {
        return action;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass never equals a plain card.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedAttachment that = (FeedAttachment) o;
        return Objects.equal(iconUrl, that.iconUrl)
                && Objects.equal(title, that.title)
                && Objects.equal(subtitle, that.subtitle)
                && Objects.equal(action, that.action);
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal cards hash alike.
        return Objects.hashCode(iconUrl, title, subtitle, action);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("iconUrl", iconUrl)
                .add("title", title)
                .add("subtitle", subtitle)
                .add("action", action)
                .toString();
    }
}
