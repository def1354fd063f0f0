/*
 * Maps text input blocks with a hint to HintEditTextBlockCreator. Everything else is inherited
 * from ContentBlockInfo, including the "data" field read as MultipleActionBlockData of
 * BlockContent.
 */
package com.prirero.android.models.block.common;

import com.prirero.android.models.block.BlockContent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.ContentBlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;

/**
 * Info of a text input block with a hint ("block_common_edit_text").
 */
public class HintEditTextBlockInfo extends ContentBlockInfo {
    private static final long serialVersionUID = 6247595811374580664L;

    @Override
    protected BlockCreator<BlockContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new HintEditTextBlockCreator();
    }
}
