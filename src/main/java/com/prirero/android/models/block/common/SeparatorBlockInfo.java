/*
 * Maps separator blocks to SeparatorBlockCreator. Parsing of "data" as MultipleActionBlockData of
 * BlockContent, and the lazy data type, are inherited from ContentBlockInfo.
 */
package com.prirero.android.models.block.common;

import com.prirero.android.models.block.BlockContent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.ContentBlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;

/**
 * Info of a separator block ("block_separator").
 */
public class SeparatorBlockInfo extends ContentBlockInfo {
    private static final long serialVersionUID = -5195358558512587287L;

    @Override
    protected BlockCreator<BlockContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new SeparatorBlockCreator();
    }
}
