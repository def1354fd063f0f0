package com.prirero.android.cardblock.data;

import com.prirero.android.models.block.BlockContent;

/**
 * Content of a card block: a card draws its elements, so it has nothing beyond BlockContent.
 */
public class CardBlockContent extends BlockContent {

    private static final long serialVersionUID = 6254167905338823571L;
}
