/*
 * Creator for blocks whose actions are MultipleActionBlockData.Actions. setupActions makes the
 * content view clickable with the "block" action, and removes click feedback when the actions or
 * that action are absent.
 */
package com.prirero.android.models.block;

public abstract class NewBlockCreator <C extends BlockContent, H extends BlockCreator.BlockViewHolder>
        extends BlockCreator<C, MultipleActionBlockData.Actions, H> {

    @Override
    protected NewBlockCreator setupActions() {
        if (getActions() == null) {
            removeBlockClickFeedback();
        } else if (getActions().getBlockAction() == null) {
            removeBlockClickFeedback();
        } else {
            viewHolder.blockContentView.setOnClickListener(new BlockActionClickListener(getActions().getBlockAction()));
        }
        return this;
    }


}
