/*
 * Ties feed comment blocks to CommentBlockCreator. AdjustableSizeBlockInfo reads the embedded
 * "data" as MultipleActionBlockData of CommentContent.
 */
package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;

/**
 * Info of a feed comment block ("block_feed_comment").
 */
public class CommentBlockInfo extends AdjustableSizeBlockInfo<MultipleActionBlockData<CommentContent>> {
    private static final long serialVersionUID = 8110334422430188906L;

    @Override
    public TypeReference<MultipleActionBlockData<CommentContent>> getLazyDataType() {
        // This type must match the generic argument of the class, or data loaded later would parse
        // into a different content class than embedded data.
        return new TypeReference<MultipleActionBlockData<CommentContent>>() {
        };
    }

    @Override
    protected CommentBlockCreator getBlockCreatorInner() {
        return new CommentBlockCreator();
    }
}
