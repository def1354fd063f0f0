/*
 * Connects list blocks to ListBlockCreator. Parsing of "data" and the lazy data type are inherited
 * from ContentBlockInfo.
 */
package com.prirero.android.models.block;

/**
 * Info of a list block ("block_list").
 */
public class ListBlockInfo extends ContentBlockInfo {
    private static final long serialVersionUID = 7151231645500496823L;

    @Override
    protected BlockCreator<BlockContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new ListBlockCreator();
    }
}
