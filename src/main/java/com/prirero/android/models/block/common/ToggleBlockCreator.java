package com.prirero.android.models.block.common;

import android.view.ViewGroup;

import com.prirero.android.models.block.BlockContent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

/**
 * Builds a toggle block; the base creator sets its title and block action.
 */
public class ToggleBlockCreator extends NewBlockCreator<BlockContent, ToggleBlockCreator.ToggleViewHolder> {

    /**
     * Holds the block root and its optional title.
     */
    public static class ToggleViewHolder extends BlockCreator.BlockViewHolder {
        public ToggleViewHolder(ViewGroup blockView) {
            super(blockView);
        }
    }
}
