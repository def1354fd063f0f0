package com.prirero.android.models.block;

import android.view.ViewGroup;

/**
 * Builds an empty state block; the base creator sets its title and block action.
 */
public class EmptyStateBlockCreator extends NewBlockCreator<BlockContent, EmptyStateBlockCreator.EmptyStateBLockViewHolder> {

    /**
     * Holds the block root and its optional title.
     */
    public static class EmptyStateBLockViewHolder extends BlockCreator.BlockViewHolder {
        public EmptyStateBLockViewHolder(ViewGroup blockView) {
            super(blockView);
        }
    }
}
