package com.prirero.android.models.block;

import android.view.ViewGroup;

/**
 * Builds slider and banner blocks; the base creator sets the title and block action.
 */
public class SliderBlockCreator extends NewBlockCreator<BlockContent, SliderBlockCreator.SliderBlockViewHolder> {

    /**
     * Holds the block root and its optional title.
     */
    public static class SliderBlockViewHolder extends BlockCreator.BlockViewHolder {
        public SliderBlockViewHolder(ViewGroup blockView) {
            super(blockView);
        }
    }
}
