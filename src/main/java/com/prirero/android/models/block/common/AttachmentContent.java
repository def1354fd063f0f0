package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.block.BlockContent;

/**
 * Content of an image attachment block: the attached image's URL (null when none) and the icons
 * and label of its picker and preview. Each may be a Mustache template.
 */
public class AttachmentContent extends BlockContent {
    private static final long serialVersionUID = -5648173865754254874L;

    @JsonProperty("url")
    private String url;

    @JsonProperty("gallery_icon_url")
    private String galleryIconUrl;

    @JsonProperty("camera_icon_url")
    private String cameraIconUrl;

    @JsonProperty("remove_label")
    private String removeLabel;

    public String getUrl() {
        return url;
    }

    /**
     * Set to null when the user removes the image.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getGalleryIconUrl() {
        return galleryIconUrl;
    }

    public String getCameraIconUrl() {
        return cameraIconUrl;
    }

    public String getRemoveLabel() {
        return removeLabel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AttachmentContent that = (AttachmentContent) o;
        return Objects.equal(getUrl(), that.getUrl())
                && Objects.equal(getGalleryIconUrl(), that.getGalleryIconUrl())
                && Objects.equal(getCameraIconUrl(), that.getCameraIconUrl())
                && Objects.equal(getRemoveLabel(), that.getRemoveLabel());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), getUrl(), getGalleryIconUrl(), getCameraIconUrl(), getRemoveLabel());
    }
}
