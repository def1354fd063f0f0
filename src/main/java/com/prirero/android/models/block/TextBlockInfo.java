/*
 * Ties text blocks to TextBlockCreator with TextContent as their content. Embedded "data" and data
 * loaded later from the block's source both parse into MultipleActionBlockData of TextContent.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Info of a text block ("block_text").
 */
public class TextBlockInfo extends BlockInfo<TextContent, MultipleActionBlockData.Actions> {
    private static final long serialVersionUID = 4286539571738517725L;

    @JsonProperty("data")
    private MultipleActionBlockData<TextContent> embeddedBlockData;

    @Override
    public MultipleActionBlockData<TextContent> getEmbeddedBlockData() {
        return embeddedBlockData;
    }

    @Override
    public TypeReference<MultipleActionBlockData<TextContent>> getLazyDataType() {
        // The anonymous subclass keeps the generic argument at runtime, so Jackson binds the
        // content as TextContent rather than plain BlockContent.
        return new TypeReference<MultipleActionBlockData<TextContent>>() {
        };
    }

    @Override
    protected BlockCreator<TextContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new TextBlockCreator();
    }
}
