package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Info of a block whose data (under "data") is plain content with its actions; subclasses name the creator.
 */
public abstract class ContentBlockInfo extends BlockInfo<BlockContent, MultipleActionBlockData.Actions> {
    private static final long serialVersionUID = 3306846357413417412L;

    @JsonProperty("data")
    private MultipleActionBlockData<BlockContent> embeddedBlockData;

    @Override
    public MultipleActionBlockData<BlockContent> getEmbeddedBlockData() {
        return embeddedBlockData;
    }

    @Override
    public TypeReference<MultipleActionBlockData<BlockContent>> getLazyDataType() {
        return new TypeReference<MultipleActionBlockData<BlockContent>>() {
        };
    }
}
