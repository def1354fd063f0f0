/*
 * Holds a text block's text and image fields and gives value equality over them together with the
 * inherited title. BlockData.equals and hashCode rely on this when they compare block contents.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

/**
 * Content of a text block: subtitle, body and the URIs of its title, left and right images. Each
 * may be a Mustache template; a missing key stays null.
 */
public class TextContent extends BlockContent {
    private static final long serialVersionUID = -6703942953745474153L;

    @JsonProperty("subtitle")
    private String subtitleText;

    @JsonProperty("body")
    private String bodyText;

    @JsonProperty("title_image_url")
    private String titleImageUri;

    @JsonProperty("left_image_url")
    private String leftImageUri;

    @JsonProperty("right_image_url")
    private String rightImageUri;

    public String getSubtitleText() {
        return subtitleText;
    }

    public String getBodyText() {
        return bodyText;
    }

    public String getTitleImageUri() {
        return titleImageUri;
    }

    public String getLeftImageUri() {
        return leftImageUri;
    }

    public String getRightImageUri() {
        return rightImageUri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Adds BlockContent's title check. The class check above has already passed, so the
        // parent's own class check cannot fail here.
        if (!super.equals(o)) return false;
        TextContent that = (TextContent) o;
        // Objects.equal counts two nulls as equal, so a key missing from both JSON objects does
        // not break equality.
        return Objects.equal(getSubtitleText(), that.getSubtitleText())
                && Objects.equal(getBodyText(), that.getBodyText())
                && Objects.equal(getTitleImageUri(), that.getTitleImageUri())
                && Objects.equal(getLeftImageUri(), that.getLeftImageUri())
                && Objects.equal(getRightImageUri(), that.getRightImageUri());
    }

    @Override
    public int hashCode() {
        // The parent's hash, which covers the title, is folded in first. This keeps hashCode
        // consistent with equals, which also compares the title.
        return Objects.hashCode(super.hashCode(), getSubtitleText(), getBodyText(),
                getTitleImageUri(), getLeftImageUri(), getRightImageUri());
    }
}
