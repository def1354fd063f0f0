package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Data of a block, embedded in its info under "data" or loaded from its data source: the content
 * C, the actions A and the block's own theme directives.
 */
public abstract class BlockData<C extends BlockContent, A> implements Serializable {
    private static final long serialVersionUID = -1976801738864984818L;

    @JsonProperty("content")
    private C content;

    /**
     * Theme directives that override the event theme for this block; "card" (boolean) chooses the
     * elevated layout. Null when absent.
     */
    @JsonProperty("theme")
    private JsonNode blockTheme;

    public C getContent() {
        return content;
    }

    public abstract A getActions();

    public JsonNode getBlockTheme() {
        return blockTheme;
    }

    /**
     * Compares the concrete class, content and theme. Actions are not compared, so equal data
     * read twice gives equal block ids.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlockData<?, ?> that = (BlockData<?, ?>) o;
        return Objects.equal(getContent(), that.getContent())
                && Objects.equal(getBlockTheme(), that.getBlockTheme());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getContent(), getBlockTheme());
    }
}
