package com.prirero.android.models.block;

import android.view.ViewGroup;

/**
 * Builds a list row block; the base creator sets its title and block action.
 */
public class ListRowBlockCreator extends NewBlockCreator<BlockContent, ListRowBlockCreator.ListRowBlockViewHolder> {

    /**
     * Holds the block root and its optional title.
     */
    public static class ListRowBlockViewHolder extends BlockCreator.BlockViewHolder {
        public ListRowBlockViewHolder(ViewGroup blockView) {
            super(blockView);
        }
    }
}
