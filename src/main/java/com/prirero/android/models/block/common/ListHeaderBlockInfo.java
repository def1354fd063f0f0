/*
 * Maps list header blocks to ListHeaderBlockCreator. The embedded "data" and its lazy type,
 * MultipleActionBlockData of BlockContent, come from ContentBlockInfo.
 */
package com.prirero.android.models.block.common;

import com.prirero.android.models.block.BlockContent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.ContentBlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;

/**
 * Info of a list header block ("block_list_header").
 */
public class ListHeaderBlockInfo extends ContentBlockInfo {
    private static final long serialVersionUID = -2279794788525037788L;

    @Override
    protected BlockCreator<BlockContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new ListHeaderBlockCreator();
    }
}
