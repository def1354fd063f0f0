/*
 * Adds attachments and a show_full_text flag, both read by Jackson from JSON, to the base feed
 * content, and gives the class value equality. equals and hashCode cover the same fields, so two
 * contents that are equal always give the same hash.
 */
package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.FeedAttachment;

import java.util.List;

public abstract class TopLevelFeedContent extends BaseFeedContent {

    @JsonProperty("attachments")
    private List<FeedAttachment> attachments;
    /**
     * Defaults to false. placeText sets it to true when "show more" is tapped, so a later rebind
     * shows the whole text.
     */
    @JsonProperty(value = "show_full_text")
    private boolean showFullText;

    public List<FeedAttachment> getAttachments() {
        return attachments;
    }

    public boolean isShowFullText() {
        return showFullText;
    }

    public void setShowFullText(boolean showFullText) {
        this.showFullText = showFullText;
    }

    /**
     * Two objects are equal only if they have the same runtime class and the base equals agrees.
     * Then the flag, attachments, links, inline blocks, previous page and time must all match;
     * Objects.equal treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TopLevelFeedContent that = (TopLevelFeedContent) o;
        return isShowFullText() == that.isShowFullText() &&
                Objects.equal(getAttachments(), that.getAttachments()) &&
                Objects.equal(getLinks(), that.getLinks()) &&
                Objects.equal(getInlineBlocks(), that.getInlineBlocks()) &&
                Objects.equal(getPreviousPage(), that.getPreviousPage()) &&
                Objects.equal(getTime(), that.getTime());
    }

    @Override
    public int hashCode() {
        // Hashes the base hash together with the same fields that equals compares.
        return Objects.hashCode(super.hashCode(), getAttachments(), getLinks(), getInlineBlocks(), getPreviousPage(), isShowFullText(), getTime());
    }
}
