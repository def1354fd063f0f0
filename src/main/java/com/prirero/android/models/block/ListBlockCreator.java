package com.prirero.android.models.block;

import android.view.ViewGroup;

/**
 * Builds a list block; the base creator sets its title and block action.
 */
public class ListBlockCreator extends NewBlockCreator<BlockContent, ListBlockCreator.ListBlockViewHolder> {

    /**
     * Holds the block root and its optional title.
     */
    public static class ListBlockViewHolder extends BlockCreator.BlockViewHolder {
        public ListBlockViewHolder(ViewGroup blockView) {
            super(blockView);
        }
    }
}
