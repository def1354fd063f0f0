package com.prirero.android.models.block;

import android.support.v4.view.ViewCompat;

/**
 * Base of the older block creators. A tap on the block runs its "block" action; without one the
 * block gets no click listener.
 */
public abstract class OldBlockCreator<C extends BlockContent, H extends BlockCreator.BlockViewHolder>
        extends BlockCreator<C, MultipleActionBlockData.Actions, H> {

    @Override
    protected OldBlockCreator setupActions() {
        final MultipleActionBlockData.Actions actions = getActions();
        if (actions == null || actions.getBlockAction() == null) {
            viewHolder.blockContentView.setOnClickListener(null);
            viewHolder.blockContentView.setClickable(false);
            removeBlockClickFeedback();
        } else {
            viewHolder.blockContentView.setOnClickListener(new BlockActionClickListener(actions.getBlockAction()));
            ViewCompat.setAccessibilityDelegate(viewHolder.blockContentView, accessibilityClickDelegate);
        }
        return this;
    }
}
