package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Info of a feed block, whose height follows its content. D is the block's data type; the data is
 * read from "data".
 */
@SuppressWarnings("rawtypes")
public abstract class AdjustableSizeBlockInfo<D extends MultipleActionBlockData<?>> extends BlockInfo {
    private static final long serialVersionUID = -8425214402758591823L;

    @JsonProperty("data")
    private D embeddedBlockData;

    @Override
    public D getEmbeddedBlockData() {
        return embeddedBlockData;
    }
}
