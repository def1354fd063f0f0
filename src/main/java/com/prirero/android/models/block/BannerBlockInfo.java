package com.prirero.android.models.block;

/**
 * Info of a banner block ("block_banner"); banners are drawn by the slider creator.
 */
public class BannerBlockInfo extends ContentBlockInfo {
    private static final long serialVersionUID = 1717049997038477632L;

    @Override
    protected BlockCreator<BlockContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new SliderBlockCreator();
    }
}
