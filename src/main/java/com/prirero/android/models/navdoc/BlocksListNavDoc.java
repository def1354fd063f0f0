package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.ds.SourceLoader;

import java.util.Map;

/**
 * Nav document of a list of blocks (type "blocks_list"), with an optional parallax header image.
 */
public class BlocksListNavDoc extends NavDoc {

    @JsonProperty("ds_context")
    private Map<String, Object> dsContext;

    @JsonProperty("parallax_header")
    private ParallaxHeader parallaxHeader;

    /**
     * @return extra values for rendering the data source's requests, or null
     */
    public Map<String, Object> getDsContext() {
        return dsContext;
    }

    /**
     * @return a new loader for this nav's data source, rendering its params with the ds_context as the next pages do
     */
    @Override
    public SourceLoader getSourceLoader() {
        return SourceLoader.forDataSource(getDataSource(), dsContext, getId());
    }

    public ParallaxHeader getParallaxHeader() {
        return parallaxHeader;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o)
                && Objects.equal(dsContext, ((BlocksListNavDoc) o).dsContext)
                && Objects.equal(parallaxHeader, ((BlocksListNavDoc) o).parallaxHeader);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), dsContext, parallaxHeader);
    }

    /**
     * The collapsing image above the list.
     */
    public static class ParallaxHeader {

        @JsonProperty("image_url")
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ParallaxHeader && Objects.equal(imageUrl, ((ParallaxHeader) o).imageUrl);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(imageUrl);
        }
    }
}
