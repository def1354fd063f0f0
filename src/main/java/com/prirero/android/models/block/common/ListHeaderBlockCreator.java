package com.prirero.android.models.block.common;

import android.view.ViewGroup;

import com.prirero.android.models.block.BlockContent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

/**
 * Builds a list header block; the base creator sets its title and block action.
 */
public class ListHeaderBlockCreator extends NewBlockCreator<BlockContent, ListHeaderBlockCreator.ListHeaderBlockViewHolder> {

    /**
     * Holds the block root and its optional title.
     */
    public static class ListHeaderBlockViewHolder extends BlockCreator.BlockViewHolder {
        public ListHeaderBlockViewHolder(ViewGroup blockView) {
            super(blockView);
        }
    }
}
