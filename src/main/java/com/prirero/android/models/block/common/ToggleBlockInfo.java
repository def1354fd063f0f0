/*
 * Maps toggle blocks to ToggleBlockCreator. The embedded "data" and the lazy type, both
 * MultipleActionBlockData of BlockContent, come from ContentBlockInfo.
 */
package com.prirero.android.models.block.common;

import com.prirero.android.models.block.BlockContent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.ContentBlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;

/**
 * Info of a toggle block ("block_toggle").
 */
public class ToggleBlockInfo extends ContentBlockInfo {
    private static final long serialVersionUID = -6737846947572199089L;

    @Override
    protected BlockCreator<BlockContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new ToggleBlockCreator();
    }
}
