package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;

/**
 * Block info of a card block ("block_type": "block_card"): its embedded data holds the card's
 * elements, theme and action.
 */
public class CardBlockInfo extends BlockInfo<CardBlockContent, MultipleActionBlockData.Actions> {

    private static final long serialVersionUID = 2640410437463546712L;

    @JsonProperty("data")
    private CardBlockData embeddedBlockData;

    @Override
    public CardBlockData getEmbeddedBlockData() {
        return embeddedBlockData;
    }

    @Override
    public TypeReference<CardBlockData> getLazyDataType() {
        return new TypeReference<CardBlockData>() {
        };
    }

    @Override
    protected BlockCreator<CardBlockContent, MultipleActionBlockData.Actions, ?> getBlockCreatorInner() {
        return new CardBlockCreator();
    }
}
