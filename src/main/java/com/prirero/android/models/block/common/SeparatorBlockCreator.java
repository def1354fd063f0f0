package com.prirero.android.models.block.common;

import android.view.ViewGroup;

import com.prirero.android.models.block.BlockContent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

/**
 * Builds a separator block; the base creator sets its title and block action.
 */
public class SeparatorBlockCreator extends NewBlockCreator<BlockContent, SeparatorBlockCreator.SeparatorBlockViewHolder> {

    /**
     * Holds the block root and its optional title.
     */
    public static class SeparatorBlockViewHolder extends BlockCreator.BlockViewHolder {
        public SeparatorBlockViewHolder(ViewGroup blockView) {
            super(blockView);
        }
    }
}
