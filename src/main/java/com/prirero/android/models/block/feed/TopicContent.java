/*
 * Holds one topic's data as Jackson maps it from JSON: description, image link and aspect ratio,
 * like and comment counts, and the viewer's permissions. Fields absent from the JSON keep Java
 * defaults of null, 0 or false. equals and hashCode cover every field plus the parent's state, so
 * two instances match only when all parsed values match.
 */
package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class TopicContent extends TopLevelFeedContent {

    @JsonProperty("description")
    private String description;
    @JsonProperty("image_url")
    private String imageUrl;
    @JsonProperty("likes_count")
    private int likesCount;
    @JsonProperty("comments_count")
    private int commentsCount;

    /**
     * The JSON key is liked, while the field and its getter carry the is prefix.
     */
    @JsonProperty("liked")
    private boolean isLiked;
    @JsonProperty("can_edit")
    private boolean canEdit;
    @JsonProperty("can_like")
    private boolean canLike;
    @JsonProperty("can_comment")
    private boolean canComment;
    /**
     * Used with the view width to size the topic image; it stays 0 when the key is missing.
     */
    @JsonProperty("image_aspect_ratio")
    private double topicImageAspectRatio;


    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isCanLike() {
        return canLike;
    }

    public boolean isCanComment() {
        return canComment;
    }

    public double getTopicImageAspectRatio() {
        return topicImageAspectRatio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain TopicContent,
        // even when every field is the same.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TopicContent that = (TopicContent) o;
        // The aspect ratio is compared exactly with == and no tolerance; the two strings go
        // through Objects.equal, so null on both sides counts as equal.
        return getLikesCount() == that.getLikesCount() &&
                getCommentsCount() == that.getCommentsCount() &&
                isLiked() == that.isLiked() &&
                isCanEdit() == that.isCanEdit() &&
                isCanLike() == that.isCanLike() &&
                isCanComment() == that.isCanComment() &&
                getTopicImageAspectRatio() == that.getTopicImageAspectRatio() &&
                Objects.equal(getDescription(), that.getDescription()) &&
                Objects.equal(getImageUrl(), that.getImageUrl());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, including the parent's hash, so equal
        // objects always give equal hashes.
        return Objects.hashCode(super.hashCode(), getDescription(), getImageUrl(), getLikesCount(), getCommentsCount(), isLiked(), isCanEdit(), isCanLike(), isCanComment(), getTopicImageAspectRatio());
    }
}
