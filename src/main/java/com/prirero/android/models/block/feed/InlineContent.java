/*
 * Holds the content of an inline feed entry, mapped from JSON by Jackson, adding an avatar URL, a
 * message, a nesting level, an image URL and an aspect ratio to the base feed content. Value
 * equality and hashing cover these fields and several inherited ones.
 */
package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

public class InlineContent extends BaseFeedContent {
    private static final long serialVersionUID = 9023964618967967040L;

    @JsonProperty("avatar_url")
    private String avatarUrl;

    @JsonProperty("message")
    private String message;

    /**
     * Stays 1 when the JSON has no "level"; any other value makes the creator drop the avatar's
     * left margin.
     */
    @JsonProperty("level")
    private int level = 1;

    @JsonProperty("image_url")
    private String imageUrl;

    /**
     * Stays 0.0 when the JSON has no "image_aspect_ratio".
     */
    @JsonProperty("image_aspect_ratio")
    private double imageAspectRatio;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public int getLevel() {
        return level;
    }

    public String getImageUrl() { return imageUrl;}
    public double getImageAspectRatio() { return imageAspectRatio;}

    /**
     * Requires the exact same class and equal base content, then compares the own fields and the
     * inherited time, links, inline blocks and previous page.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        InlineContent that = (InlineContent) o;

        return getLevel() == that.getLevel() &&
                getImageAspectRatio() == that.getImageAspectRatio() &&
                Objects.equal(getAvatarUrl(), that.getAvatarUrl()) &&
                Objects.equal(getTime(), that.getTime()) &&
                Objects.equal(getMessage(), that.getMessage()) &&
                Objects.equal(getLinks(), that.getLinks()) &&
                Objects.equal(getInlineBlocks(), that.getInlineBlocks()) &&
                Objects.equal(getPreviousPage(), that.getPreviousPage()) &&
                Objects.equal(getImageUrl(), that.getImageUrl());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, together with the base hash, so equal
        // contents hash alike.
        return Objects.hashCode(
                super.hashCode(),
                getAvatarUrl(),
                getTime(),
                getMessage(),
                getLinks(),
                getInlineBlocks(),
                getPreviousPage(),
                getLevel(),
                getImageUrl(),
                getImageAspectRatio());
    }
}
