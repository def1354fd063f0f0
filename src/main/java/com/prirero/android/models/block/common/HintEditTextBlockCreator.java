package com.prirero.android.models.block.common;

import android.view.ViewGroup;

import com.prirero.android.models.block.BlockContent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

/**
 * Builds a text input block with a hint; the base creator sets its title and block action.
 */
public class HintEditTextBlockCreator extends NewBlockCreator<BlockContent, HintEditTextBlockCreator.HintEditTextViewHolder> {

    /**
     * Holds the block root and its optional title.
     */
    public static class HintEditTextViewHolder extends BlockCreator.BlockViewHolder {
        public HintEditTextViewHolder(ViewGroup blockView) {
            super(blockView);
        }
    }
}
