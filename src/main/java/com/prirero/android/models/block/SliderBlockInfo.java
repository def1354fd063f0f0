/*
 * Binds slider blocks to SliderBlockCreator, the same creator banner blocks use. Their data
 * parsing comes from ContentBlockInfo.
 */
package com.prirero.android.models.block;

/**
 * Info of a slider block ("block_slider").
 */
public class SliderBlockInfo extends ContentBlockInfo {
    private static final long serialVersionUID = 8395350207865002319L;

    @Override
    protected BlockCreator<BlockContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new SliderBlockCreator();
    }
}
