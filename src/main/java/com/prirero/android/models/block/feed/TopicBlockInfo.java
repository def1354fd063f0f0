/*
 * Ties feed topic blocks to TopicBlockCreator. Embedded "data" and lazily loaded data both bind to
 * MultipleActionBlockData of TopicContent.
 */
package com.prirero.android.models.block.feed;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;

/**
 * Info of a feed topic block ("block_feed_topic").
 */
public class TopicBlockInfo extends AdjustableSizeBlockInfo<MultipleActionBlockData<TopicContent>> {
    private static final long serialVersionUID = -4787049686894431994L;

    @Override
    public TypeReference<MultipleActionBlockData<TopicContent>> getLazyDataType() {
        // This type matches the class's generic argument, so both load paths yield TopicContent.
        return new TypeReference<MultipleActionBlockData<TopicContent>>() {
        };
    }

    @Override
    protected TopicBlockCreator getBlockCreatorInner() {
        return new TopicBlockCreator();
    }
}
