/*
 * Binds empty state blocks to EmptyStateBlockCreator. Content, actions and the lazy data type come
 * from ContentBlockInfo, so only the creator differs.
 */
package com.prirero.android.models.block;

/**
 * Info of an empty state block ("block_empty_state").
 */
public class EmptyStateBlockInfo extends ContentBlockInfo {
    private static final long serialVersionUID = -1993361524008212395L;

    @Override
    protected BlockCreator<BlockContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new EmptyStateBlockCreator();
    }
}
