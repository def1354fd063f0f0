/*
 * Ties reply blocks to InlineBlockCreator; these are the entries of BaseFeedContent's
 * inline_blocks list. Their data is read as MultipleActionBlockData of InlineContent, whether
 * embedded or loaded later through getLazyDataType.
 */
package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;

/**
 * Info of an inline feed reply block ("block_feed_reply"), nested in other feed blocks.
 */
public class InlineBlockInfo extends AdjustableSizeBlockInfo<MultipleActionBlockData<InlineContent>> {
    private static final long serialVersionUID = 6476999304457158678L;

    @Override
    public TypeReference<MultipleActionBlockData<InlineContent>> getLazyDataType() {
        return new TypeReference<MultipleActionBlockData<InlineContent>>() {
        };
    }

    @Override
    protected InlineBlockCreator getBlockCreatorInner() {
        return new InlineBlockCreator();
    }
}
