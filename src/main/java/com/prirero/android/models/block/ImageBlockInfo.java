/*
 * Connects image blocks to ImageBlockCreator. The "data" field and its lazy type are inherited
 * from ContentBlockInfo.
 */
package com.prirero.android.models.block;

/**
 * Info of an image block ("block_image").
 */
public class ImageBlockInfo extends ContentBlockInfo {
    private static final long serialVersionUID = -1612797192762000443L;

    @Override
    protected BlockCreator<BlockContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new ImageBlockCreator();
    }
}
