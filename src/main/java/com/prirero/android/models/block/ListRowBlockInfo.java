/*
 * Binds list row blocks to ListRowBlockCreator. The embedded "data" and the lazy data type are
 * those of ContentBlockInfo.
 */
package com.prirero.android.models.block;

/**
 * Info of a list row block ("block_list_row").
 */
public class ListRowBlockInfo extends ContentBlockInfo {
    private static final long serialVersionUID = -5561736961838892828L;

    @Override
    protected BlockCreator<BlockContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new ListRowBlockCreator();
    }
}
