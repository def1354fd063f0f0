/*
 * Lays out a screen of blocks inside a RelativeLayout container. setupViews rebuilds the container
 * from the current BlockInfo list, reusing cached BlockCreator objects held on the fragment.
 * placeView then gives each block RelativeLayout rules that put it in the left column, the right
 * column or across both. The placement state lives in the view holder: the last view in each
 * column, the column heights and a pending group-below request. That state must be reset with
 * clearBlocksPositionData before blocks are placed again. reSetupViews places existing blocks
 * again only when the app's dual column setting has changed since the last placement.
 */
package com.prirero.android.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;

public class BlocksFragmentView extends NavFragmentView<NavDoc, BlocksNavFragment> {
    protected static final String TAG = BlocksFragmentView.class.getSimpleName();

    private List<BlockInfo> mBlockInfos;

    /**
     * Holds the dual column setting captured by the last placeView call; reSetupViews compares it
     * with the app's current value to decide whether to place the blocks again.
     */
    private boolean mDualColumnHome;

    /**
     * Field initializers run after the superclass constructor returns, so this holder exists
     * before the constructor body calls themeViews.
     */
    private BlocksViewHolder mViewHolder = new BlocksViewHolder(getView());

    public BlocksFragmentView(BlocksNavFragment frg, NavDoc navDoc, View root) {
        super(frg, navDoc, root);

        themeViews();
    }

    /**
     * Puts placement back at the top of both columns with no pending group request. It also strips
     * every HomePositionRules rule from the cached blocks' layout params, which must be
     * RelativeLayout.LayoutParams for the cast in cleanPositionRules to succeed.
     */
    public void clearBlocksPositionData() {
        // Clear lastLeftView and lastRightView variables before readding all blocks to be able set proper block placement rules
        mViewHolder.lastLeftView = null;
        mViewHolder.lastRightView = null;
        mViewHolder.leftColumnHeight = 0;
        mViewHolder.rightColumnHeight = 0;
        mViewHolder.groupBelowPrevious = GroupBelowPrevious.NONE;

        // Clean positioning rules of all blocks before readding them
        for (BlockCreator blockCreator : getBlockCreators()) {
            cleanPositionRules(blockCreator);
        }
    }

    /**
     * Lists each RelativeLayout rule that placement can add, so that cleanPositionRules can remove
     * all of them in one loop. A placement rule left out of this list would survive a reset.
     */
    public enum HomePositionRules {
        ALIGN_PARENT_LEFT(RelativeLayout.ALIGN_PARENT_LEFT),
        ALIGN_PARENT_RIGHT(RelativeLayout.ALIGN_PARENT_RIGHT),
        LEFT_OF(RelativeLayout.LEFT_OF),
        RIGHT_OF(RelativeLayout.RIGHT_OF),
        ALIGN_PARENT_TOP(RelativeLayout.ALIGN_PARENT_TOP),
        BELOW(RelativeLayout.BELOW);

        private final int relativeLayoutRuleValue;

        public int getRelativeLayoutRuleValue() {
            return relativeLayoutRuleValue;
        }

        HomePositionRules(int relativeLayoutRuleValue) {
            this.relativeLayoutRuleValue = relativeLayoutRuleValue;
        }
    }

    public List<BlockInfo> getBlockInfos() {
        return mBlockInfos;
    }

    public void setBlockInfos(List<BlockInfo> blockInfos) {
        mBlockInfos = blockInfos;
    }

    @Override
    public BlocksViewHolder getViewHolder() {
        return mViewHolder;
    }

    @Override
    public synchronized void setupViews() {
        List<BlockInfo> blockInfos = getBlockInfos();

        if (blockInfos != null) {
            reStartAddingBlocks();

            List<BlockCreator> newBlockCreators = new ArrayList<>();
            JsonNode themeDirectives = getNavThemeDirectives();

            for (int blockInfoNo = 0; blockInfoNo < blockInfos.size(); blockInfoNo++) {
                BlockInfo blockInfo = blockInfos.get(blockInfoNo);
                // The view id is the list index plus one, so the first block gets id 1.
                int viewId = blockInfoNo + 1;

                BlockCreator blockCreator = getCachedBlockCreator(blockInfo);

                try {
                    if (blockCreator == null) {
                        // A new creator builds its view in the container, takes the theme
                        // directives, registers its reload triggers and adjusts its height. A
                        // cached creator only receives the updated info and the new id and keeps
                        // its existing view.
                        blockCreator = blockInfo.getNewBlockCreator()
                                .createNewBlockView(mViewHolder.blocksContainer, viewId)
                                .withNavThemeDirectives(themeDirectives)
                                .registerReloadTriggers()
                                .adjustViewHeight();

                    } else {
                        blockCreator = blockCreator
                                .withUpdatedBlockInfo(blockInfo)
                                .withNewViewId(viewId);
                    }

                    // Effectively final copy for use inside the lambda
                    final BlockCreator finalBlockCreator = blockCreator;

                    // Setup and theming of the block view are passed to loadLazyBlockData as a
                    // callback rather than called directly here.
                    blockCreator.loadLazyBlockData(() -> finalBlockCreator
                            .setupBlockView()
                            .themeBlockView());

                    placeView(blockCreator);

                    // A reused view can still be attached to a parent, and ViewGroup.addView
                    // throws if the child already has one, so it is detached first.
                    if (blockCreator.getBlockView().getParent() != null) {
                        ((ViewGroup) blockCreator.getBlockView().getParent()).removeView(blockCreator.getBlockView());
                    }

                    mViewHolder.blocksContainer.addView(blockCreator.getBlockView());
                    newBlockCreators.add(blockCreator);
                } catch (NullPointerException ex) {
                    // A NullPointerException from malformed data is logged and that block is
                    // skipped. Because the block never reaches newBlockCreators, a cached creator
                    // for it is unregistered below.
                    PrireRoLog.e(TAG, "Malformed block's data found for: " + blockInfo.getId(), ex);
                }
            }

            // Unregister triggers for blocks that are no longer in screen
            getBlockCreators().removeAll(newBlockCreators);

            // After removeAll, the list holds only the creators that were not reused in this pass.
            for (BlockCreator removedBlockCreator : getBlockCreators()) {
                removedBlockCreator.unregisterFromChanges();
            }

            // Update the blocksCreators list with blocks that are currently present in screen
            getBlockCreators().clear();
            getBlockCreators().addAll(newBlockCreators);
        }
    }

    /**
     * Method that re-draws the blocks in Screen
     */
    public void reSetupViews() {
        for (BlockCreator blockCreator : getBlockCreators()) {
            blockCreator.reSetupBlockView();
        }

        // Placement runs again only when the dual column setting differs from the one recorded by
        // the last placeView. For example, a switch from single to dual column places all cached
        // blocks again, in list order, from a cleared state.
        if (mDualColumnHome != mApp.isDualColumnHome()) {
            clearBlocksPositionData();

            for (BlockCreator blockCreator : getBlockCreators()) {
                placeView(blockCreator);
            }

            mViewHolder.scroll.notifyStickyAttributeChanged();
        }
    }

    /**
     * Scans the fragment's creators in order and returns the first one that matches the info, or
     * null when none matches.
     */
    public BlockCreator getCachedBlockCreator(BlockInfo blockInfo) {
        for (BlockCreator blockCreator : getBlockCreators()) {
            if (blockCreator.isFromBlockInfo(blockInfo)) {
                return blockCreator;
            }
        }

        return null;
    }

    public void unregisterBlocksFromChanges() {
        for (BlockCreator blockCreator : getBlockCreators()) {
            blockCreator.unregisterFromChanges();
        }
    }

    public void clearCachedBlockCreators() {
        getBlockCreators().clear();
    }

    /**
     * Removes every rule listed in HomePositionRules from the block's layout params, including
     * rules that were never set.
     */
    private void cleanPositionRules(BlockCreator blockCreator) {
        ViewGroup blockView = blockCreator.getBlockView();
        ViewGroup.LayoutParams params = blockView.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;

        for (HomePositionRules rule : HomePositionRules.values()) {
            layoutParams.removeRule(rule.getRelativeLayoutRuleValue());
        }
    }

    /**
     * Empties the container, resets the placement state and adds a freshly inflated middle view.
     * Left and right blocks anchor to this view with LEFT_OF and RIGHT_OF, so it must be present
     * before any block is placed.
     */
    private void reStartAddingBlocks() {
        mViewHolder.blocksContainer.removeAllViews();
        mViewHolder.scroll.notifyStickyAttributeChanged();
        clearBlocksPositionData();

        LayoutInflater inflater = getFragment().getActivity().getLayoutInflater();
        mViewHolder.screenMiddleView = inflater.inflate(R.layout.fragment_blocks_nav_middle_view, mViewHolder.blocksContainer, false);
        mViewHolder.blocksContainer.addView(mViewHolder.screenMiddleView);
    }

    /**
     * Method that decides the block placement
     * according to its size and space left on screen
     * and sets block positions as rules
     */
    private void placeView(BlockCreator blockCreator) {
        ViewGroup blockView = blockCreator.getBlockView();
        BlockInfo.UiInfo uiInfo = blockCreator.getUiInfo();
        BlockInfo.UiInfo.Width blockWidth = uiInfo.getWidth();
        int blockHeightMultiplier = uiInfo.getHeight().getHeightMultiplier();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blockView.getLayoutParams();
        mDualColumnHome = mApp.isDualColumnHome();

        // The cases are checked in this order. In single column mode every block is full width. A
        // pending group request sends a half block to the requested column (a full block still
        // spans both) and is then cleared. When the columns are equal, a half block starts on the
        // left. Otherwise a half block fills the shorter column and any other width goes full
        // width. For example, with left 2, right 1 and a half block of multiplier 1, the block
        // goes right and both columns become 2.
        if (!mDualColumnHome) {
            addFullLengthBlock(layoutParams, blockView, blockHeightMultiplier);
        } else if (mViewHolder.groupBelowPrevious != GroupBelowPrevious.NONE) {
            if (blockWidth == BlockInfo.UiInfo.Width.FULL) {
                addFullLengthBlock(layoutParams, blockView, blockHeightMultiplier);
            } else if (mViewHolder.groupBelowPrevious == GroupBelowPrevious.LEFT) {
                addLeftBlock(layoutParams, blockView, blockHeightMultiplier);
            } else {
                addRightBlock(layoutParams, blockView, blockHeightMultiplier);
            }
            mViewHolder.groupBelowPrevious = GroupBelowPrevious.NONE;
        } else if (mViewHolder.leftColumnHeight == mViewHolder.rightColumnHeight) {
            if (blockWidth == BlockInfo.UiInfo.Width.FULL) {
                addFullLengthBlock(layoutParams, blockView, blockHeightMultiplier);
            } else {
                addLeftBlock(layoutParams, blockView, blockHeightMultiplier);
            }
        } else if (mViewHolder.leftColumnHeight > mViewHolder.rightColumnHeight) {
            if (blockWidth == BlockInfo.UiInfo.Width.HALF) {
                addRightBlock(layoutParams, blockView, blockHeightMultiplier);
            } else {
                addFullLengthBlock(layoutParams, blockView, blockHeightMultiplier);
            }
        } else if (mViewHolder.leftColumnHeight < mViewHolder.rightColumnHeight) {
            if (blockWidth == BlockInfo.UiInfo.Width.HALF) {
                addLeftBlock(layoutParams, blockView, blockHeightMultiplier);
            } else {
                addFullLengthBlock(layoutParams, blockView, blockHeightMultiplier);
            }
        }

        // Remove margins from these types of block
        switch (blockCreator.getBlockInfo().getBlockType()) {
            case BANNER_IMAGE:
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                break;
            case TOGGLE:
            case SEPARATOR:
            case LIST_HEADER:
                // Left and right margins to 0 dp
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                // Top and bottom margins to 0 dp
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
                break;
            default:
                blockView.setLayoutParams(layoutParams);

                // A block that requires the next block below it sets the pending group. It is
                // RIGHT when the block is now the last right view, which includes full width
                // blocks because they become the last view of both columns; otherwise it is LEFT.
                if (uiInfo.isNextBlockBelowRequired()) {
                    if (blockView == mViewHolder.lastRightView) {
                        mViewHolder.groupBelowPrevious = GroupBelowPrevious.RIGHT;
                    } else {
                        mViewHolder.groupBelowPrevious = GroupBelowPrevious.LEFT;
                    }
                }
                break;
        }
    }

    /**
     * Anchors the block between the parent's left edge and the middle view and halves its right
     * margin so the gap between columns is shared. It stacks the block under the previous left
     * view, or at the top, and adds its height multiplier to the left column.
     */
    private void addLeftBlock(RelativeLayout.LayoutParams layoutParams, ViewGroup blockView, int blockHeightMultiplier) {
        // Add Align Parent Left alignment rule
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.LEFT_OF, mViewHolder.screenMiddleView.getId());
        int margin = (int) blockView.getContext().getResources().getDimension(R.dimen.cardview_margin);
        layoutParams.rightMargin = margin / 2;
        addBelowLastLeftViewRule(layoutParams);

        mViewHolder.lastLeftView = blockView;
        mViewHolder.leftColumnHeight += blockHeightMultiplier;
    }

    private void addBelowLastLeftViewRule(RelativeLayout.LayoutParams layoutParams) {
        if (mViewHolder.lastLeftView != null) {
            // With no previous left view, the block is pinned to the top of the container.
            layoutParams.addRule(RelativeLayout.BELOW, mViewHolder.lastLeftView.getId());
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
    }

    /**
     * Mirrors addLeftBlock for the right column: it anchors right of the middle view, halves the
     * left margin and adds the height to the right column.
     */
    private void addRightBlock(RelativeLayout.LayoutParams layoutParams, ViewGroup blockView, int blockHeightMultiplier) {
        // Add Align Parent Right alignment rule
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mViewHolder.screenMiddleView.getId());
        int margin = (int) blockView.getContext().getResources().getDimension(R.dimen.cardview_margin);
        layoutParams.leftMargin = margin / 2;
        addBelowLastRightViewRule(layoutParams);

        mViewHolder.lastRightView = blockView;
        mViewHolder.rightColumnHeight += blockHeightMultiplier;
    }

    private void addBelowLastRightViewRule(RelativeLayout.LayoutParams layoutParams) {
        if (mViewHolder.lastRightView != null) {
            layoutParams.addRule(RelativeLayout.BELOW, mViewHolder.lastRightView.getId());
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
    }

    /**
     * Spans both columns with full side margins and stacks below the last view of the taller
     * column, or the left one on a tie. Both heights then become that column's height plus this
     * block's, so left 3, right 1 and multiplier 2 give 5 and 5.
     */
    private void addFullLengthBlock(RelativeLayout.LayoutParams layoutParams, ViewGroup blockView, int blockHeightMultiplier) {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = (int) blockView.getContext().getResources().getDimension(R.dimen.cardview_margin);
        layoutParams.rightMargin = margin;
        layoutParams.leftMargin = margin;

        // Check if the left column is at least as tall as the right column
        if (mViewHolder.leftColumnHeight >= mViewHolder.rightColumnHeight) {
            addBelowLastLeftViewRule(layoutParams);

            mViewHolder.leftColumnHeight += blockHeightMultiplier;
            mViewHolder.rightColumnHeight = mViewHolder.leftColumnHeight;
        } else {
            addBelowLastRightViewRule(layoutParams);

            mViewHolder.rightColumnHeight += blockHeightMultiplier;
            mViewHolder.leftColumnHeight = mViewHolder.rightColumnHeight;
        }

        // Both columns now end at this block, so the next block on either side is placed below it.
        mViewHolder.lastLeftView = blockView;
        mViewHolder.lastRightView = blockView;
    }

    /**
     * Holds a request from the previous block that the next half width block go into a specific
     * column.
     */
    public enum GroupBelowPrevious {
        NONE, LEFT, RIGHT;
    }

    @Override
    public void themeViews() {
        super.themeViews();

        JsonNode directives = getNavThemeDirectives();
        Themer.themeBackgroundView("view", mViewHolder.blocksContainer, directives);
        Themer.themeScrollView("view", mViewHolder.scroll, directives);
    }

    /**
     * Apply the current theme directives to existing blocks.
     */
    @Override
    public void reThemeViews() {
        JsonNode themeDirectives = getNavThemeDirectives();

        for (BlockCreator blockCreator : getBlockCreators()) {
            blockCreator
                    .withNavThemeDirectives(themeDirectives)
                    .reThemeBlockView();
        }

        themeViews();
    }

    /**
     * The creator list is stored on the nav fragment, and setupViews edits that list in place
     * rather than replacing it.
     */
    public List<BlockCreator> getBlockCreators() {
        return getNavFragment().blockCreators;
    }

    public void setBlockCreators(List<BlockCreator> blockCreators) {
        getNavFragment().blockCreators = blockCreators;
    }

    /**
     * Unlike reStartAddingBlocks, this neither resets the placement state nor adds the middle view
     * again.
     */
    public void removeAllBlocksFromScreen() {
        mViewHolder.blocksContainer.removeAllViews();
        mViewHolder.scroll.notifyStickyAttributeChanged();
    }

    protected class BlocksViewHolder extends NavFragmentViewHolder {
        protected final StickyScrollView scroll;
        protected final RelativeLayout blocksContainer;

        private GroupBelowPrevious groupBelowPrevious = GroupBelowPrevious.NONE;

        /**
         * Column heights are counted in block height multiplier units, not pixels, and placeView
         * compares them to choose the shorter column.
         */
        private int leftColumnHeight = 0;
        private int rightColumnHeight = 0;

        /**
         * Holds the last view placed in each column, used as the BELOW anchor; a full width block
         * is stored in both fields.
         */
        private ViewGroup lastLeftView;
        private ViewGroup lastRightView;

        /**
         * Holds the spacer between the two columns, set by reStartAddingBlocks.
         */
        private View screenMiddleView;

        public BlocksViewHolder(View v) {
            super(v);

            scroll = (StickyScrollView) v.findViewById(R.id.scroller);
            blocksContainer = (RelativeLayout) v.findViewById(R.id.blocks_container);
        }
    }
}
