/*
 * Builds the view of a top-level feed block: its text with a "show more" cut, left and right
 * action rows, attachment cards and a list of inline child blocks. setupBlockView runs the base
 * setup and then createInnerBlocks, which rebuilds the inline list from the block content on each
 * call. It reuses child creators kept in cachedBlockCreators and unregisters the ones whose blocks
 * are gone. A "load previous" row runs a script for the previous page, puts the returned blocks at
 * the top and rebuilds. Two static listeners patch a single action's icon and label in place after
 * its script succeeds.
 */
package com.prirero.android.models.block.feed;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.FeedHelper;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.helpers.ViewHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.FeedAttachment;
import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.models.block.BlockAction;
import com.prirero.android.models.block.BlockActionClickListener;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;

public abstract class TopLevelFeedBlockCreator<C extends TopLevelFeedContent, H extends TopLevelFeedBlockCreator.FeedViewHolder> extends BaseFeedBlockCreator<C, H> {


    /**
     * In placeText, text longer than this is cut to this many characters plus "..." unless full
     * text is asked for. For example, 250 characters show as 200 characters plus "...", 203 in
     * all.
     */
    public static final int ELLIPSIZE_MAX_CHARS = 200;
    protected static final String I18N_FEED_TEXT_EXPAND = "feed.text_expand";

    /**
     * Tag set on the "load previous" row, so that row can be told apart from the inline block
     * views beside it.
     */
    private final static String VIEW_TAG_LOAD_PREVIOUS_BLOCKS = "LoadPreviousBlocks";

    /**
     * Static, so one mapper serves every instance and both static listeners; it turns raw action
     * and block entries into BlockAction and InlineBlockInfo.
     */
    protected static final ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
    /**
     * Stops a second "load previous" script from starting while one is running; the success
     * callback, the error callback and the IOException path each set it back to false.
     */
    private boolean isLoading = false;
    /**
     * Each inline block placed in one createInnerBlocks pass gets the next value, whether its
     * creator is new or reused from the cache.
     */
    int viewId = 1;

    /**
     * Static and shared by every instance. When an action reports success with an icon or a label,
     * it finds the first left action with the same id and swaps the new action into the block
     * data. It then updates the child view at that same index in mLeftActions, so it relies on
     * child i of mLeftActions showing action i.
     */
    protected static BlockActionClickListener.OnResult mBlockLeftActionListener = new BlockActionClickListener.OnResult() {
        @Override
        public void onSuccess(BlockViewHolder viewHolder, BlockAction action, BlockInfo blockInfo) {
            if (action.getIconUrl() != null || action.getLabel() != null) {
                // Unchecked cast: the block info must hold MultipleActionBlockData, or this throws
                // ClassCastException.
                AdjustableSizeBlockInfo<MultipleActionBlockData<?>> adjustableSizeBlockInfo = (AdjustableSizeBlockInfo<MultipleActionBlockData<?>>) blockInfo;
                List<BlockAction> leftActions = adjustableSizeBlockInfo.getEmbeddedBlockData().getActions().getLeftActions();
                for (int i = 0; i < leftActions.size(); i++) {
                    // Each stored entry goes through convertValue before its id is compared, so
                    // entries kept as raw JSON structures are still matched.
                    BlockAction listAction = objectMapper.convertValue(leftActions.get(i), BlockAction.class);
                    if (listAction.getId() == action.getId()) {
                        adjustableSizeBlockInfo.getEmbeddedBlockData().getActions().getLeftActions().set(i, action);


                        FeedViewHolder holder = (FeedViewHolder) viewHolder;
                        final int finalI = i;
                        // post queues the view changes on the UI thread and captures the index as
                        // finalI, because the lambda needs an effectively final value.
                        holder.blockContentView.post(() -> {
                            ImageView icon = holder.mLeftActions.getChildAt(finalI).findViewById(R.id.ivActionIcon);
                            if (!Strings.isNullOrEmpty(action.getIconUrl())) {
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                icon.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(action.getIconUrl(), icon);
                            } else {
                                icon.setVisibility(View.GONE);
                            }

                            TextView label = holder.mLeftActions.getChildAt(finalI).findViewById(R.id.tvActionLabel);
                            if (!Strings.isNullOrEmpty(action.getLabel())) {
                                label.setText(action.getLabel());
                                label.setVisibility(View.VISIBLE);
                            } else {
                                label.setVisibility(View.GONE);
                            }
                        });
                        // Only the first action with a matching id is replaced.
                        break;
                    }
                }

            }
        }

        // Errors are ignored, so the stored action and its views stay as they were.
        @Override
        public void onError(Throwable error, BlockViewHolder viewHolder, BlockInfo blockInfo) {
        }
    };

    /**
     * Same as the left listener, but it searches getRightActions and updates views in
     * mRightActions.
     */
    protected static BlockActionClickListener.OnResult mBlockRightActionListener = new BlockActionClickListener.OnResult() {
        @Override
        public void onSuccess(BlockViewHolder viewHolder, BlockAction action, BlockInfo blockInfo) {
            if (action.getIconUrl() != null || action.getLabel() != null) {
                AdjustableSizeBlockInfo<MultipleActionBlockData<?>> adjustableSizeBlockInfo = (AdjustableSizeBlockInfo<MultipleActionBlockData<?>>) blockInfo;
                List<BlockAction> rightActions = adjustableSizeBlockInfo.getEmbeddedBlockData().getActions().getRightActions();
                for (int i = 0; i < rightActions.size(); i++) {
                    BlockAction listAction = objectMapper.convertValue(rightActions.get(i), BlockAction.class);
                    if (listAction.getId() == action.getId()) {
                        adjustableSizeBlockInfo.getEmbeddedBlockData().getActions().getRightActions().set(i, action);


                        FeedViewHolder holder = (FeedViewHolder) viewHolder;
                        final int finalI = i;
                        holder.blockContentView.post(() -> {
                            ImageView icon = holder.mRightActions.getChildAt(finalI).findViewById(R.id.ivActionIcon);
                            if (!Strings.isNullOrEmpty(action.getIconUrl())) {
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                icon.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(action.getIconUrl(), icon);
                            } else {
                                icon.setVisibility(View.GONE);
                            }

                            TextView label = holder.mRightActions.getChildAt(finalI).findViewById(R.id.tvActionLabel);
                            if (!Strings.isNullOrEmpty(action.getLabel())) {
                                label.setText(action.getLabel());
                                label.setVisibility(View.VISIBLE);
                            } else {
                                label.setVisibility(View.GONE);
                            }
                        });
                        break;
                    }
                }

            }
        }

        @Override
        public void onError(Throwable error, BlockViewHolder viewHolder, BlockInfo blockInfo) {
        }
    };


    /**
     * applyBottomPadding passes true only when an action row is visible and no inline blocks are
     * shown.
     */
    protected abstract int getBottomPadding(boolean hasActions);

    /**
     * Creators of the inline blocks currently shown, in display order. createInnerBlocks reuses
     * them when isFromBlockInfo matches, so a rebuild keeps child views instead of inflating new
     * ones.
     */
    protected List<BlockCreator> cachedBlockCreators = new ArrayList<>();

    /**
     * Child creators stay registered until this runs or until createInnerBlocks drops them, so
     * each cached one is unregistered here as well.
     */
    @Override
    public void unregisterFromChanges() {
        super.unregisterFromChanges();
        for (BlockCreator blockCreator : cachedBlockCreators) {
            blockCreator.unregisterFromChanges();
        }
    }

    /**
     * Reload triggers do nothing for this block; only inline children created in createInnerBlocks
     * register their own.
     */
    @Override
    public void onReloadTriggered() {
        // let it empty. At least for the moment
    }

    @Override
    @CallSuper
    public BlockCreator setupBlockView() {
        // Inner blocks are built right after the base setup every time this runs.
        super.setupBlockView();
        createInnerBlocks();
        return this;
    }

    @Override
    @CallSuper
    public BlockCreator themeBlockView() {
        // Tints the indeterminate image spinner with the theme's primary color; SRC_ATOP keeps the
        // drawable's shape and alpha.
        viewHolder.imageProgress.getIndeterminateDrawable().setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
        return this;
    }

    /**
     * True only when a loadPrevious action is set and the content has a previous page. After a
     * load, setPreviousPage(null) makes it false, so the row is gone on the next rebuild.
     */
    private boolean canLoadPrevious() {
        return getActions().getLoadPrevious() != null && getBlockContent().getPreviousPage() != null;
    }

    @Override
    protected void createInnerBlocks() {
        // Clearing first keeps repeated calls from stacking views; the child creators themselves
        // survive in the cache.
        viewHolder.llInnerBlocks.removeAllViews();
        // With null content or no inline blocks, the container is hidden and the method returns
        // early, leaving cachedBlockCreators and its registrations as they are.
        if (getBlockContent() == null || getBlockContent().getInlineBlocks() == null || getBlockContent().getInlineBlocks().isEmpty()) {
            viewHolder.llInnerBlocks.setVisibility(View.GONE);
            return;
        }

        viewHolder.llInnerBlocks.setVisibility(View.VISIBLE);

        // The "load previous" row goes above every inline block and brings its own separators.
        if (canLoadPrevious()) {
            addLoadPreviousButton(viewHolder.llInnerBlocks);
        }

        List<BlockCreator> newBlockCreators = new ArrayList<>();

        // Ids restart at each rebuild, so three blocks get 1, 2 and 3 in display order, whether
        // their creators are new or cached.
        viewId = 1;
        final int innerBlocksSize = getBlockContent().getInlineBlocks().size();
        // TODO: this could be optimised if we time to itterate only if the underlying blockInfo changed
        for (int i = 0; i < innerBlocksSize; i++) {
            BlockInfo<InlineContent, MultipleActionBlockData.Actions> blockInfo = getBlockContent().getInlineBlocks().get(i);
            // A top separator is added only without the load row, since addLoadPreviousButton
            // already puts one under that row.
            if (i == 0 && !canLoadPrevious()) {
                ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
            }

            BlockCreator inlineBlockCreator = getCachedBlockCreator(blockInfo);
            if (inlineBlockCreator == null) {
                // A new creator is created, set up, themed and registered for reloads in this
                // order; a cached one only receives its new id.
                inlineBlockCreator = blockInfo.getNewBlockCreator().createNewBlockView(viewHolder.llInnerBlocks, viewId++).setupBlockView().themeBlockView().registerReloadTriggers();
            } else {
                inlineBlockCreator.withNewViewId(viewId++);
            }

            View blockView = inlineBlockCreator.getBlockView();

            // addView refuses a view that already has a parent, so a reused view is detached from
            // its old container first.
            if (blockView.getParent() != null) {
                try {
                    ((ViewGroup) blockView.getParent()).removeView(blockView);
                } catch (ClassCastException e) {
                    // parent is not a ViewGroup; leave the view where it is
                }

            }

            viewHolder.llInnerBlocks.addView(blockView);
            // Separators go between blocks only: three blocks get two here, plus the top one when
            // there is no load row.
            if (i < innerBlocksSize - 1) {
                ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
            }

            newBlockCreators.add(inlineBlockCreator);
        }

        // The cache is replaced only after the loop, so lookups during the loop still see the
        // previous creators. Creators for blocks no longer present are unregistered and dropped
        // here.
        cachedBlockCreators.removeAll(newBlockCreators);
        for (BlockCreator droppedBlockCreator : cachedBlockCreators) {
            droppedBlockCreator.unregisterFromChanges();
        }
        cachedBlockCreators.clear();
        cachedBlockCreators.addAll(newBlockCreators);
    }

    /**
     * Linear search that returns the first cached creator built from this block info, or null when
     * none matches.
     */
    private BlockCreator getCachedBlockCreator(BlockInfo blockInfo) {
        for (BlockCreator creator : cachedBlockCreators) {
            if (creator.isFromBlockInfo(blockInfo)) {
                return creator;
            }
        }

        return null;
    }


    /**
     * The separators are added to llInnerBlocks while the row goes into the given layout; the only
     * caller passes llInnerBlocks, so separator, row and separator end up in that order.
     */
    private void addLoadPreviousButton(LinearLayout linearLayout) {
        final TextView textView = new TextView(viewHolder.blockContentView.getContext());
        TextViewCompat.setTextAppearance(textView, R.style.SocialFeed_Description);
        ViewHelper.setBackgroundSelector(textView, false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        // 4 dp in pixels for the screen density, e.g. 8 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, textView.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setTag(VIEW_TAG_LOAD_PREVIOUS_BLOCKS);
        String label = getActions().getLoadPrevious().getLabel();
        textView.setText(label);
        // The click switches the row to a loading label; the original label comes back only when
        // createInnerBlocks builds a fresh row.
        textView.setOnClickListener(view -> {
            if (!isLoading) {
                isLoading = true;

                textView.setText(TrHelper.getInstance().findBundled("general.loading_data"));
                textView.setTextColor(textView.getResources().getColor(R.color.social_feed_text_info));
                // With its background removed, the row no longer shows press feedback while it is
                // loading.
                textView.setBackground(null);

                AsExecutor executor = AsExecutor.getInstance();
                try {
                    // The action comes from the embedded block data of this block's info, so that
                    // info must be an AdjustableSizeBlockInfo holding MultipleActionBlockData.
                    AppScriptInfo action = ((AdjustableSizeBlockInfo<MultipleActionBlockData<?>>) getBlockInfo()).getEmbeddedBlockData().getActions().getLoadPrevious();
                    // The action's own params are copied first and "page" is set afterwards, so a
                    // "page" entry in the action params is overwritten by the previous page value.
                    Map<String, Object> params = new HashMap<>();
                    if (action.getParams() != null) {
                        params.putAll(action.getParams());
                    }

                    params.put("page", getBlockContent().getPreviousPage());
                    // Reading the script source can throw IOException, which the catch below
                    // handles by rebuilding.
                    String scriptSource = AppScripts.getInstance().getJsSourceCode(action.getJsPath());
                    executor.runScript(scriptSource, params, action.getJsPath(), new OnScriptExecutedCallBack() {
                        @Override
                        public void onSuccessResult(Object resultObj) {
                            isLoading = false;
                            // Only an array result adds blocks; any other result just rebuilds the
                            // list as it was, which brings back the load row.
                            if (resultObj instanceof NativeArray) {
                                NativeArray array = (NativeArray) resultObj;

                                List<InlineBlockInfo> newBlockInfos = new ArrayList<>();
                                for (int i = 0; i < array.getLength(); i++) {
                                    // Each array element is turned into an InlineBlockInfo by
                                    // Jackson; an element that can't be converted throws here.
                                    InlineBlockInfo inlineBlockInfo = objectMapper.convertValue(array.get(i), InlineBlockInfo.class);
                                    newBlockInfos.add(inlineBlockInfo);
                                }
                                // The new blocks are inserted in array order ahead of the current
                                // ones, so the earlier page sits on top. That page is loaded then,
                                // so no earlier one is known. Both happen on the UI thread, ahead
                                // of the rebuild below.
                                viewHolder.blockContentView.post(() -> {
                                    getBlockContent().getInlineBlocks().addAll(0, newBlockInfos);
                                    getBlockContent().setPreviousPage(null);
                                });
                            }
                            // This post is queued after the insert post, so the rebuild already
                            // sees the new blocks.
                            viewHolder.blockContentView.post(TopLevelFeedBlockCreator.this::createInnerBlocks);
                        }

                        @Override
                        public void onErrorResult(Throwable error) {
                            isLoading = false;
                            // The previous page is still set after an error, so the rebuild shows
                            // the load row again and the user can retry.
                            viewHolder.blockContentView.post(TopLevelFeedBlockCreator.this::createInnerBlocks);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    isLoading = false;
                    // The click listener runs on the UI thread, so this rebuild is called directly
                    // instead of being posted.
                    createInnerBlocks();
                }
            }
        });

        ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
        linearLayout.addView(textView);
        ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
    }

    /**
     * Shows the text, possibly cut, and moves bottomLayout's top constraint under whichever view
     * ends the text area. Tapping "show more" stores showFullText in the content, so a later
     * rebind shows the full text, and then calls this method again with showFullText true.
     */
    protected void placeText(final String textToShow, final TextView textView, final TextView showMoreButton, final View bottomLayout, boolean showFullText) {
        final ConstraintLayout.LayoutParams bottomLayoutParams = (ConstraintLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Empty or null text hides both views and pins bottomLayout under the hidden text view.
        if (TextUtils.isEmpty(textToShow)) {
            textView.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);
            bottomLayoutParams.topToBottom = textView.getId();
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(textToShow);

            // With 201 or more characters and no full-text request, the text is cut and the button
            // is shown; exactly 200 characters are shown whole.
            if (!showFullText && textToShow.length() > ELLIPSIZE_MAX_CHARS) {
                textView.setText(textToShow.substring(0, ELLIPSIZE_MAX_CHARS) + "...");
                showMoreButton.setTextColor(Themer.getColorPrimary());
                showMoreButton.setVisibility(View.VISIBLE);
                bottomLayoutParams.topToBottom = showMoreButton.getId();
                showMoreButton.setOnClickListener(view -> {
                    getBlockContent().setShowFullText(true);
                    placeText(textToShow, textView, showMoreButton, bottomLayout, true);
                });
            } else {
                showMoreButton.setVisibility(View.GONE);
                bottomLayoutParams.topToBottom = textView.getId();
            }

            // Links are applied to the text as shown, after any cut. An IndexOutOfBoundsException
            // from this step is logged and the text stays visible without links.
            try {
                FeedHelper.applyFeedLinks(textView, getBlockContent().getLinks(), getActions().getLinks());
            } catch (IndexOutOfBoundsException oob) {
                // TODO: need to FIX when links in inline blocks view added
                PrireRoLog.e(getClass().getSimpleName(), "Error while applying feed links: ", oob);
            }
        }
    }

    /**
     * Each raw entry is converted to a BlockAction before it is added. Left actions pass margin_4
     * as the first margin value and 0 as the second, and right actions do the reverse. Left and
     * right actions also get different static listeners.
     */
    protected void addActions(List actions, ViewGroup viewGroup, boolean left) {
        if (actions == null || actions.isEmpty()) {
            viewGroup.setVisibility(View.GONE);
        } else {
            viewGroup.setVisibility(View.VISIBLE);

            // Old children are removed only on this branch; an empty list just hides the group.
            viewGroup.removeAllViews();
            int margin = (int) viewHolder.blockContentView.getContext().getResources().getDimension(
                    R.dimen.margin_4);
            for (int i = 0; i < actions.size(); i++) {
                BlockAction action = objectMapper.convertValue(actions.get(i), BlockAction.class);
                action.addAction(viewGroup, viewHolder, getBlockInfo(), left ? mBlockLeftActionListener : mBlockRightActionListener, left ? margin : 0, left ? 0 : margin);
            }
        }
    }

    /**
     * Reads the current visibility, so it has to run after addActions and createInnerBlocks.
     * Visible inline blocks force getBottomPadding(false) even when actions are shown. The parent
     * of mLeftActions must be a ConstraintLayout for the cast.
     */
    protected void applyBottomPadding() {
        if ((viewHolder.mLeftActions.getVisibility() != View.VISIBLE && viewHolder.mRightActions.getVisibility() != View.VISIBLE) || viewHolder.llInnerBlocks.getVisibility() == View.VISIBLE) {
            ((ConstraintLayout) viewHolder.mLeftActions.getParent()).setPadding(0, 0, 0, getBottomPadding(false));
        } else {
            ((ConstraintLayout) viewHolder.mLeftActions.getParent()).setPadding(0, 0, 0, getBottomPadding(true));
        }
    }

    /**
     * Builds one card per attachment in list order, after removing the old ones. An empty or null
     * list only hides the parent and leaves any old cards in it.
     */
    protected void addAttachments(@NonNull ViewGroup parent, final List<FeedAttachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            parent.setVisibility(View.GONE);
            return;
        }

        parent.setVisibility(View.VISIBLE);

        parent.removeAllViews();


        for (final FeedAttachment attachment : attachments) {

            ViewGroup attachmentLayout = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_attachment, parent, false);
            CardView wrappingLayout = attachmentLayout.findViewById(R.id.wrappingLayout);
            // The card background is the primary color at alpha 20 of 255 (see
            // getAttachmentBackgroundColor).
            wrappingLayout.setCardBackgroundColor(getAttachmentBackgroundColor(Themer.getColorPrimary()));


            ImageView attachmentIcon = attachmentLayout.findViewById(R.id.ivIcon);
            String iconUrl = attachment.getIconUrl();
            if (!Strings.isNullOrEmpty(iconUrl)) {
                attachmentIcon.setVisibility(View.VISIBLE);
                // The icon is loaded with noCacheOptions, and the view is hidden if the load
                // fails.
                getImageLoader().displayImage(iconUrl, attachmentIcon, noCacheOptions,
                        ImageHelper.getHideOnFailImageListener());
            } else {
                attachmentIcon.setImageDrawable(null);
                attachmentIcon.setVisibility(View.GONE);
            }

            // An attachment with an empty title stops the loop with a RuntimeException; cards
            // added before it stay in the parent.
            if (Strings.isNullOrEmpty(attachment.getTitle())) {
                throw new RuntimeException("Attachment Title must NOT be empty");
            }

            TextView title = attachmentLayout.findViewById(R.id.tvTitle);
            title.setText(attachment.getTitle());

            if (!Strings.isNullOrEmpty(attachment.getSubtitle())) {
                TextView description = attachmentLayout.findViewById(R.id.tvDescription);
                description.setText(attachment.getSubtitle());
            } else {
                attachmentLayout.findViewById(R.id.tvDescription).setVisibility(View.GONE);
            }

            // TODO: this should be extracted to AppScripts helper or create BlockActionClickListener like the bollow method
            if (attachment.getAction() != null) {
                // Tapping the card runs the action's script with a copy of its params. The result
                // and any errors are ignored, and an IOException while reading the source is only
                // printed.
                attachmentLayout.setOnClickListener(view -> {
                    AsExecutor executor = AsExecutor.getInstance();
                    try {
                        Map<String, Object> params = new HashMap<>();
                        if (attachment.getAction().getParams() != null) {
                            params.putAll(attachment.getAction().getParams());
                        }
                        String scriptSource = AppScripts.getInstance().getJsSourceCode(attachment.getAction().getJsPath());
                        executor.runScript(scriptSource, params, attachment.getAction().getJsPath(), new OnScriptExecutedCallBack() {
                            @Override
                            public void onSuccessResult(Object resultObj) {
                            }

                            @Override
                            public void onErrorResult(Throwable error) {
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
            }

            parent.addView(attachmentLayout);
        }
    }

    @Override
    protected void removeBlockClickFeedback() {
        super.removeBlockClickFeedback();
        // After the base removes click feedback, the content view is also made non-clickable so it
        // no longer takes taps.
        viewHolder.blockContentView.setClickable(false);
    }

    private int getAttachmentBackgroundColor(int mainColor) {
        // Keeps the red, green and blue of the given color and sets alpha to 20, e.g. 0xFF2196F3
        // becomes 0x142196F3.
        return Color.argb(20, Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor));
    }

    /**
     * Looks up every child view by id once, when it is constructed. The layout must contain these
     * ids for the fields to be non-null where they are used, and the parent of llLeftActions must
     * be a ConstraintLayout for applyBottomPadding.
     */
    public static class FeedViewHolder extends BlockViewHolder {

        protected final LinearLayout mLeftActions;
        protected final LinearLayout mRightActions;
        protected final LinearLayout llAttachments;
        protected final LinearLayout llInnerBlocks;

        final RelativeLayout imageLayout;
        final ImageView imageView;
        final ProgressBar imageProgress;
        final ImageView expand;

        public FeedViewHolder(ViewGroup blockView) {
            super(blockView);
            mLeftActions = blockView.findViewById(R.id.llLeftActions);
            mRightActions = blockView.findViewById(R.id.llRightActions);
            llAttachments = blockView.findViewById(R.id.llAttachments);
            llInnerBlocks = blockView.findViewById(R.id.llInnerBlocks);
            imageLayout = blockView.findViewById(R.id.rlImage);
            imageView = blockView.findViewById(R.id.ivImage);
            imageProgress = blockView.findViewById(R.id.imageProgress);
            expand = blockView.findViewById(R.id.ivFullscreen);
        }

    }
}
