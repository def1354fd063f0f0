/*
 * Builds the view of a card block from its block info. setupBlockView fills cardElements once,
 * adds each element's view to blockCardLayout and hides the placeholder image. themeBlockView then
 * colours the card and, when the card has an action, makes a tap on it run a script. Both steps
 * work on the inherited viewHolder, so it must already hold a CardBlockViewHolder whose root view
 * is a CardView.
 */
package com.prirero.android.cardblock;

import android.graphics.Color;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirero.android.R;
import com.prirero.android.cardblock.data.CardBlockAction;
import com.prirero.android.cardblock.data.CardBlockContent;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Block creator for card blocks.
 */
public class CardBlockCreator extends NewBlockCreator<CardBlockContent, CardBlockCreator.CardBlockViewHolder> {

    //default card background color
    public static final String CARD_DEFAULT_WHITE_BACKGROUND_COLOR = "#ffffffff";

    //Holds all card elements in their order.
    private List<CardElementImpl> cardElements;


    @Override
    public BlockCreator setupBlockView() {
        super.setupBlockView();
        // A null list marks a block not yet set up, so repeated calls add no views twice; a list
        // preset through setCardElements skips this whole step.
        if(cardElements == null) {
            // The empty default makes the loop below add nothing when the block info has no
            // embedded data.
            cardElements = new ArrayList<>();
            final CardBlockInfo cardBlockInfo = (CardBlockInfo) getBlockInfo();
            if(cardBlockInfo.getEmbeddedBlockData() != null) {
                cardElements = cardBlockInfo.getEmbeddedBlockData().getElements();
            }

            //add card elements one by one in the card block once got the all card elements.
            addCardElementsViews();
            // Runs even with zero elements, so the placeholder is hidden in every case.
            hideCardPlaceHolder();
        }
        return this;
    }

    @VisibleForTesting
    public void addCardElementsViews() {
        // Views are appended in list order, so the element order from the data is the on-screen
        // order.
        for(CardElement cardElement : cardElements) {
            // setupView is called before getView so each element has built its view before it is
            // added.
            cardElement.setupView();
            View view = cardElement.getView();
            viewHolder.blockCardLayout.addView(view);
        }
    }

    @VisibleForTesting
    public void hideCardPlaceHolder() {
        // Replaces the layout's params so it takes the full parent width and only the height its
        // children need.
        viewHolder.blockCardLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewHolder.cardBlockPlaceholder.setVisibility(View.GONE);
    }

    @Override
    public BlockCreator themeBlockView() {
        // Colour is set first, then the click action; neither depends on the other.
        setCardBackgroundColor();
        setActionClickListener();
        return this;
    }

    //setup card background color.
    @VisibleForTesting
    public void setCardBackgroundColor() {
        try {
            final CardBlockInfo cardBlockInfo = (CardBlockInfo) getBlockInfo();
            // When the embedded data is null, the exception thrown here goes to the catch below,
            // which also falls back to white.
            if(cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme() != null
                    && cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme().getBackgroundColor() != null
                    && !cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme().getBackgroundColor().isEmpty()) {
                // White is passed as the second argument to themeHelper.parseColor alongside the
                // theme colour string.
                final String backgroundColor = cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme().getBackgroundColor();
                ((CardView) viewHolder.rootCardView).setCardBackgroundColor(themeHelper.parseColor(backgroundColor, Color.parseColor(CARD_DEFAULT_WHITE_BACKGROUND_COLOR)));
            }
            else {
                ((CardView) viewHolder.rootCardView).setCardBackgroundColor(Color.parseColor(CARD_DEFAULT_WHITE_BACKGROUND_COLOR));
            }

        }
        catch(Exception e) {
            Timber.e("Block-Card - Exception while setting the background color card: " + e);
            ((CardView) viewHolder.rootCardView).setCardBackgroundColor(Color.parseColor(CARD_DEFAULT_WHITE_BACKGROUND_COLOR));
        }
    }

    //apply the click action to the card if it exists.
    private void setActionClickListener() {
        final CardBlockInfo cardBlockInfo = (CardBlockInfo) getBlockInfo();
        // Without embedded data the card gets no click listener.
        if(cardBlockInfo.getEmbeddedBlockData() == null) {
            return;
        }
        final CardBlockAction cardBlockAction = cardBlockInfo.getEmbeddedBlockData().getCardBlockAction();
        if(cardBlockAction != null) {
            // The listener holds this cardBlockAction, so later changes to the block info do not
            // affect it.
            viewHolder.rootCardView.setOnClickListener(v -> {
                final ArrayList<String> actions = new ArrayList<>();
                actions.add("prirero://runscript?{\"path\":\"" + cardBlockAction.getActionPath() + "\",\"params\":" + cardBlockAction.getActionParams() + "}");
                NavEventsUtils.runActions(actions);
            });
        }

    }

    @VisibleForTesting
    public void setCardBlockViewHolder(CardBlockViewHolder cardBlockViewHolder) {
        // Lets tests inject a holder, since the theming methods read every view from viewHolder.
        this.viewHolder = cardBlockViewHolder;
    }

    @VisibleForTesting
    public void setCardElements(List<CardElementImpl> cardElements) {
        this.cardElements = cardElements;
    }

    /**
     * ViewHolder class containing required elements for Card Block.
     */
    public static class CardBlockViewHolder extends BlockCreator.BlockViewHolder {
        public ViewGroup rootCardView;
        public LinearLayout blockCardLayout;
        public ImageView cardBlockPlaceholder;

        /**
         * The root block view becomes rootCardView, which setCardBackgroundColor casts to
         * CardView.
         */
        public CardBlockViewHolder(ViewGroup blockView) {
            super(blockView);
            this.rootCardView = blockView;
            blockCardLayout = (LinearLayout) blockView.findViewById(R.id.blockCardLayout);
            cardBlockPlaceholder = (ImageView) blockView.findViewById(R.id.cardBlockPlaceholder);
        }

        public LinearLayout getBlockCardLayout() {
            return blockCardLayout;
        }

    }
}
