package com.prirero.android.models.block;

import android.view.ViewGroup;

/**
 * Builds an image block; the base creator sets its title and block action.
 */
public class ImageBlockCreator extends NewBlockCreator<BlockContent, ImageBlockCreator.ImageBlockViewHolder> {

    /**
     * Holds the block root and its optional title.
     */
    public static class ImageBlockViewHolder extends BlockCreator.BlockViewHolder {
        public ImageBlockViewHolder(ViewGroup blockView) {
            super(blockView);
        }
    }
}
