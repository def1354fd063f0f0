package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Content of a block, read from the "content" object of its data. Subclasses add their own keys.
 */
public class BlockContent implements Serializable {
    private static final long serialVersionUID = -561183317355615549L;

    @JsonProperty("title")
    private String titleText;

    public String getTitleText() {
        return titleText;
    }

    /**
     * Needs the same concrete class, so contents of different block types never compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlockContent that = (BlockContent) o;
        return Objects.equal(getTitleText(), that.getTitleText());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getTitleText());
    }
}
