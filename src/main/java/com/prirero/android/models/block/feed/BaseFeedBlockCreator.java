package com.prirero.android.models.block.feed;

import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

/**
 * Base of the feed block creators. Subclasses build their nested reply blocks in
 * createInnerBlocks, which they call from their own setup.
 */
public abstract class BaseFeedBlockCreator<C extends BaseFeedContent, H extends BlockCreator.BlockViewHolder>
        extends NewBlockCreator<C, H> {

    protected abstract void createInnerBlocks();
}
