/*
 * Holds the JSON-mapped data of a comment: position, company, avatar URL, message, and an optional
 * image URL with its aspect ratio, on top of the fields of TopLevelFeedContent. The values are
 * exposed only through getters. equals and hashCode combine the superclass result with all six
 * fields, and the aspect ratio is compared with ==.
 */
package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class CommentContent extends TopLevelFeedContent {
    @JsonProperty("position")
    private String position;

    @JsonProperty("company")
    private String company;

    @JsonProperty("avatar_url")
    private String avatarUrl;

    @JsonProperty("message")
    private String message;

    @JsonProperty("image_url")
    private String commentImageUrl;

    /**
     * A primitive double, so a missing image_aspect_ratio leaves it at 0.0 rather than null.
     */
    @JsonProperty("image_aspect_ratio")
    private double commentImageAspectRatio;

    public String getPosition() {
        return position;
    }

    public String getCompany() {
        return company;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getCommentImageUrl() {
        return commentImageUrl;
    }

    public double getCommentImageAspectRatio() {
        return commentImageAspectRatio;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Requires exactly the same class, so an instance of a subclass never equals a plain
        // CommentContent.
        if (o == null || getClass() != o.getClass()) return false;

        CommentContent that = (CommentContent) o;

        return super.equals(o) &&
                getCommentImageAspectRatio() == that.getCommentImageAspectRatio() &&
                Objects.equal(getPosition(), that.getPosition()) &&
                Objects.equal(getCompany(), that.getCompany()) &&
                Objects.equal(getAvatarUrl(), that.getAvatarUrl()) &&
                Objects.equal(getMessage(), that.getMessage()) &&
                Objects.equal(getCommentImageUrl(), that.getCommentImageUrl());
    }

    @Override
    public int hashCode() {
        // Uses the same six fields plus super.hashCode() as equals, so objects that are equal also
        // hash equally; the double is boxed for the varargs call.
        return Objects.hashCode(super.hashCode(), getPosition(), getCompany(), getAvatarUrl(), getMessage(),
                getCommentImageUrl(), getCommentImageAspectRatio());
    }
}
