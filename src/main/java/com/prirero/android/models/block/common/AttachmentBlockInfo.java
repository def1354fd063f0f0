/*
 * Ties image attachment blocks to AttachmentBlockCreator with AttachmentContent as their content.
 * The embedded "data" and the type from getLazyDataType bind the same class, so inline and
 * source-loaded data parse alike.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;

/**
 * Info of an image attachment input block ("block_common_attach_image_preview").
 */
public class AttachmentBlockInfo extends BlockInfo<AttachmentContent, MultipleActionBlockData.Actions> {
    private static final long serialVersionUID = 4131598144101701122L;

    @JsonProperty("data")
    private MultipleActionBlockData<AttachmentContent> embeddedBlockData;

    @Override
    public MultipleActionBlockData<AttachmentContent> getEmbeddedBlockData() {
        return embeddedBlockData;
    }

    @Override
    public TypeReference<MultipleActionBlockData<AttachmentContent>> getLazyDataType() {
        // The anonymous subclass keeps the generic argument at runtime, so Jackson parses the
        // content as AttachmentContent with its url and icon keys.
        return new TypeReference<MultipleActionBlockData<AttachmentContent>>() {
        };
    }

    @Override
    protected BlockCreator<AttachmentContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new AttachmentBlockCreator();
    }
}
