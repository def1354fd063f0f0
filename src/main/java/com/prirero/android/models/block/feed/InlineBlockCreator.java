/*
 * Builds and themes the view of one inline feed entry: avatar, name, time, linked message,
 * optional image, a row of left actions and a container of nested inline blocks. setupBlockView
 * fills the fields and rebuilds the action row through addActions. It then binds profile taps and
 * calls createInnerBlocks, which clears the container and fills it again, reusing creators held in
 * cachedBlockCreators. When both a load-previous action and a previous page exist, a button runs
 * that action's script, and an array result is put before the current inner blocks before the
 * container is rebuilt. The isLoading flag is shared by the click handler and the script
 * callbacks, so a second tap cannot start another run.
 */
package com.prirero.android.models.block.feed;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.FeedHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.helpers.ViewHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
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

public class InlineBlockCreator extends BaseFeedBlockCreator<InlineContent, InlineBlockCreator.InlineBlockViewHolder> {

  /**
   * Level value that marks a top-level inline; also the first view id handed to inner blocks.
   */
  private static final int TOP_LEVEL = 1;
  private static final String VIEW_TAG_LOAD_MORE_INNER_BLOCKS = "LoadMoreInnerBlocks";
  /**
   * Set by a tap on the load-previous button, and cleared in both script callbacks and on
   * IOException.
   */
  private boolean isLoading = false;
  /**
   * Next view id for an inner block creator, reset to TOP_LEVEL at the start of each rebuild that
   * has nested blocks.
   */
  int viewId = TOP_LEVEL;
  /**
   * Creators from the last rebuild that had nested blocks; a rebuild with no nested blocks leaves
   * this list as it was.
   */
  private List<BlockCreator> cachedBlockCreators = new ArrayList<>();

  InlineBlockCreator() {}

  public static class InlineBlockViewHolder extends BlockViewHolder {
    final ImageView ivProfile;
    final TextView tvName, tvTime, tvComment;
    final LinearLayout llActions, llInnerBlocks;
    final View imageLayout;
    final ProgressBar imageProgress;
    final ImageView ivImage;
    final ImageView expand;

    /**
     * Reports tvName as the id of this block's title view.
     */
    @Override protected int getBlockTitleId() {
      return R.id.tvName;
    }

    public InlineBlockViewHolder(@NonNull ViewGroup blockView) {
      super(blockView);
      ivProfile = (ImageView) blockView.findViewById(R.id.ivProfile);
      tvName = (TextView) blockView.findViewById(R.id.tvName);
      tvTime = (TextView) blockView.findViewById(R.id.tvTime);
      tvComment = (TextView) blockView.findViewById(R.id.tvComment);
      ivImage = (ImageView) blockView.findViewById(R.id.ivCommentImage);
      llActions = (LinearLayout) blockView.findViewById(R.id.llActions);
      llInnerBlocks = (LinearLayout) blockView.findViewById(R.id.llInnerBlocks);

      imageLayout = blockView.findViewById(R.id.rlImage);
      imageProgress = (ProgressBar) blockView.findViewById(R.id.imageProgress);
      expand = (ImageView) blockView.findViewById(R.id.ivFullscreen);
    }
  }

  @Override
  public void unregisterFromChanges() {
    // Forwards to every cached inner creator as well, so nested blocks stop listening along with
    // this one.
    super.unregisterFromChanges();
    for (BlockCreator creator : cachedBlockCreators) {
      creator.unregisterFromChanges();
    }
  }

  @NonNull @Override public InlineBlockCreator setupBlockView() {
    super.setupBlockView();

    // Clear old image before loading new in case inlines are cached
    viewHolder.ivProfile.setImageDrawable(null);

    // Inner blocks get no left margin on the profile image
    if (getBlockContent().getLevel() != TOP_LEVEL) {
      ConstraintLayout.LayoutParams profileImageParams =
          (ConstraintLayout.LayoutParams) viewHolder.ivProfile.getLayoutParams();
      profileImageParams.leftMargin = 0;
      viewHolder.ivProfile.setLayoutParams(profileImageParams);
    }

    ImageLoader imageLoader = getImageLoader();

    String profileImageUri = getBlockContent().getAvatarUrl();
    // The URI the loader is currently fetching for this avatar view, compared below so the same
    // avatar is not requested twice.
    String profileImageLoadingUri = imageLoader.getLoadingUriForView(viewHolder.ivProfile);

    // Skip loading when there is no avatar or the same one is already loading
    if (!Strings.isNullOrEmpty(profileImageUri) && !profileImageUri.equals(profileImageLoadingUri)) {
      imageLoader.displayImage(profileImageUri, viewHolder.ivProfile, noCacheOptions);
    }

    viewHolder.tvName.setText(getBlockContent().getTitleText());
    viewHolder.tvTime.setText(getBlockContent().getTime());
    viewHolder.tvComment.setText(getBlockContent().getMessage());

    // The image is sized from the content view's current measured width and the content's aspect
    // ratio.
    FeedHelper.placeImage(
        getBlockContent().getImageUrl(),
        getBlockContent().getImageAspectRatio(),
        viewHolder.blockContentView.getMeasuredWidth(),
        viewHolder.imageLayout,
        viewHolder.ivImage,
        viewHolder.expand,
        viewHolder.imageProgress,
        getImageLoader(),
        cacheOnDiskOptions);

    try {
      // A bad link range is only logged, so the actions and inner blocks below are still set up.
      FeedHelper.applyFeedLinks(viewHolder.tvComment, getBlockContent().getLinks(), getActions().getLinks());
    } catch (IndexOutOfBoundsException oob) {
      PrireRoLog.e(getClass().getSimpleName(), "Error while applying feed links: ", oob);
    }

    addActions();

    try {
      // One listener serves both the avatar and the name.
      BlockActionClickListener profileClickListener = new BlockActionClickListener(getActions().getFeedProfile());
      viewHolder.ivProfile.setOnClickListener(profileClickListener);
      viewHolder.tvName.setOnClickListener(profileClickListener);
    } catch (IllegalArgumentException iae) {
      // Just skip if no feed profile action found
    }

    // Inner blocks are built last, after the parent's own fields, action row and listeners are in
    // place.
    createInnerBlocks();

    return this;
  }

  /**
   * Rebuilds llActions from scratch on every call, so it can run again after an action changes.
   * Entries may be raw deserialized values rather than
   * BlockAction, so those are converted first.
   */
  private void addActions() {
    // This list is the live left-actions list of the block data, the same list that
    // mBlockLeftActionListener edits in place.
    List<BlockAction> actions = ((MultipleActionBlockData)getBlockInfo().getEmbeddedBlockData()).getActions().getLeftActions();
    if (actions.isEmpty()) {
      // Old action views are only hidden here, not removed; removeAllViews runs only when there
      // are actions to show.
      viewHolder.llActions.setVisibility(View.GONE);
    } else {
      viewHolder.llActions.setVisibility(View.VISIBLE);
      viewHolder.llActions.removeAllViews();

      for (int i = 0; i < actions.size(); i++) {

        BlockAction action;

        if (actions.get(i) instanceof BlockAction) {
          action = (BlockAction) actions.get(i);
        } else {
          action = ObjectMapperFactory.getObjectMapper().convertValue(actions.get(i), BlockAction.class);
        }

        // Passing mBlockLeftActionListener routes each action's result back here, so an updated
        // label or icon redraws the row.
        action.addAction(
            viewHolder.llActions, viewHolder, getBlockInfo(), mBlockLeftActionListener,
            0, 0, false, R.style.SocialFeed_InlineActionsLabel,
            false, false);

      }
    }
  }

  private BlockActionClickListener.OnResult mBlockLeftActionListener =
      new BlockActionClickListener.OnResult() {

        @Override
        public void onSuccess(BlockViewHolder viewHolder,
                              BlockAction updatedAction, BlockInfo blockInfo) {
          // An update with neither an icon URL nor a label changes nothing on screen, so the row
          // is left alone.
          boolean updateUI = updatedAction.getIconUrl() != null || updatedAction.getLabel() != null;

          if (updateUI) {
            // Cast to AdjustableSizeBlockInfo to reach the embedded data's left actions, the list
            // that addActions reads.
            AdjustableSizeBlockInfo parentBlockInfo =
                (AdjustableSizeBlockInfo) blockInfo;

            List<BlockAction> leftActions = parentBlockInfo
                .getEmbeddedBlockData()
                .getActions()
                .getLeftActions();

            for (int i = 0; i < leftActions.size(); i++) {

              // Each entry is converted first, because it may be a raw deserialized value with no
              // getId of its own.
              BlockAction listAction = ObjectMapperFactory.getObjectMapper()
                  .convertValue(leftActions.get(i), BlockAction.class);

              if (listAction.getId() == updatedAction.getId()) {
                // Storing the BlockAction itself lets the next addActions use it directly, without
                // converting it.
                leftActions.set(i, updatedAction);

                // Posted to the content view, so the row rebuild runs on the UI thread.
                viewHolder.blockContentView.post(() -> {
                  // Refresh inline block actions in UI
                  addActions();
                });

                // Only the first action with a matching id is replaced.
                return;
              }
            }
          }
        }

        @Override
        public void onError(Throwable t, BlockViewHolder viewHolder, BlockInfo blockInfo) {

        }
      };

  /**
   * Adds a button that loads previous inner blocks.
   */
  protected void addLoadMoreNestedBlocksButton() {
    TextView loadMoreInnerBlocks = new TextView(viewHolder.blockContentView.getContext());
    int defaultTextPadding = 0;
    TextViewCompat.setTextAppearance(loadMoreInnerBlocks, R.style.SocialFeed_InlineButton);
    ViewHelper.setBackgroundSelector(loadMoreInnerBlocks, false);
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    loadMoreInnerBlocks.setLayoutParams(layoutParams);
    loadMoreInnerBlocks.setGravity(Gravity.CENTER);

    // The vertical padding is 4dp converted to pixels; for example, a display density of 2.0 gives
    // 8 px.
    int verticalPadding = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 4, loadMoreInnerBlocks.getResources().getDisplayMetrics());

    loadMoreInnerBlocks.setPadding(
        defaultTextPadding,
        verticalPadding,
        defaultTextPadding,
        verticalPadding);

    loadMoreInnerBlocks.setTag(VIEW_TAG_LOAD_MORE_INNER_BLOCKS);

    // Callers add this button only after canLoadMoreNestedBlocks has found the load-previous
    // action to be non-null.
    String loadPreviousLabel = getActions().getLoadPrevious().getLabel();
    loadMoreInnerBlocks.setText(loadPreviousLabel);

    themeHelper.setFont(
        themeHelper.getEventTheme()
            .getFontFilePath(Themer.ThemeFontSelector.Regular),
        Themer.ThemeFontSelector.Regular.getWeight(),
        loadMoreInnerBlocks);

    loadMoreInnerBlocks.setOnClickListener(view -> {

      // Ignores taps while a script run is in flight; the flag is set before any work starts.
      if (isLoading) {
        return;
      } else {
        isLoading = true;
      }

      // The button shows a loading text without its background until the next rebuild replaces it
      // with a new button.
      loadMoreInnerBlocks.setText(TrHelper.getInstance().findBundled("general.loading_data"));
      loadMoreInnerBlocks.setTextColor(
          loadMoreInnerBlocks.getResources().getColor(R.color.social_feed_text_info));
      loadMoreInnerBlocks.setBackground(null);

      AsExecutor executor = AsExecutor.getInstance();

      try {
        AppScriptInfo loadNestedAction = ((AdjustableSizeBlockInfo) getBlockInfo())
                .getEmbeddedBlockData().getActions()
                .getLoadPrevious();

        // Prepare action params/args
        Map<String, Object> actionParams = new HashMap<>();
        // The action's own params are copied into a new map, so adding "page" leaves the action
        // unchanged.
        if (loadNestedAction.getParams() != null) {
          actionParams.putAll(loadNestedAction.getParams());
        }
        // Put after the copy, so it overrides any "page" value that the action's params already
        // had.
        actionParams.put("page", getBlockContent().getPreviousPage());

        // The script source is looked up by the action's JS path, and the same path is passed to
        // the executor.
        String scriptSource =
                AppScripts.getInstance().getJsSourceCode(loadNestedAction.getJsPath());

        executor.runScript(scriptSource, actionParams,
                loadNestedAction.getJsPath(), new OnScriptExecutedCallBack() {
                  @Override
                  public void onSuccessResult(Object result) {
                    isLoading = false;
                    // Results that are not a NativeArray add no blocks, though the flag is still
                    // cleared. The inner block views are then rebuilt, the button with them.
                    if (result instanceof NativeArray) {
                      NativeArray resultArray = (NativeArray) result;

                      List<InlineBlockInfo> loadedInlineBlockInfos = new ArrayList<>();

                      for (int i = 0; i < resultArray.getLength(); i++) {
                        // Each array element is mapped to an InlineBlockInfo through the shared
                        // object mapper.
                        InlineBlockInfo inlineBlockInfo =
                                ObjectMapperFactory.getObjectMapper().convertValue(
                                        resultArray.get(i), InlineBlockInfo.class);

                        loadedInlineBlockInfos.add(inlineBlockInfo);
                      }

                      // Add inner blocks to the top of current inner blocks. That page is loaded
                      // then, so no earlier one is known. Both happen on the UI thread, ahead of
                      // the rebuild below.
                      viewHolder.blockContentView.post(() -> {
                        getBlockContent()
                                .getInlineBlocks()
                                .addAll(0, loadedInlineBlockInfos);
                        getBlockContent().setPreviousPage(null);
                      });
                    }
                    // Posted after the prepend above, so the rebuild already sees the new blocks
                    // and the cleared previous page.
                    viewHolder.blockContentView.post(InlineBlockCreator.this::createInnerBlocks);
                  }

                  @Override
                  public void onErrorResult(Throwable t) {
                      // On failure the page is not consumed, so the rebuilt button can be tapped
                      // again to retry.
                      isLoading = false;
                      viewHolder.blockContentView.post(InlineBlockCreator.this::createInnerBlocks);
                  }
                });
      } catch (IOException e) {
        // Covers reading the script source and starting the run. The flag is cleared and the
        // button rebuilt so it can be tapped again.
        e.printStackTrace();
        isLoading = false;
        // Called directly here, since the click handler already runs on the UI thread.
        createInnerBlocks();
      }
    });
    // Add newly created button to UI
    ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
    viewHolder.llInnerBlocks.addView(loadMoreInnerBlocks);

    // A second separator goes below the button only when inner blocks follow it.
    boolean hasInnerBlocks = !getBlockContent().getInlineBlocks().isEmpty();
    if (hasInnerBlocks) {
      // Add separator after the button:
      ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
    }
  }

  @Override
  protected void createInnerBlocks() {
    // Clearing the container also drops any old load-more button, so a rebuild always starts from
    // its default text.
    viewHolder.llInnerBlocks.removeAllViews();

    if (canLoadMoreNestedBlocks()) {
      addLoadMoreNestedBlocksButton();
    }

    if (hasNestedBlocks()) {
      // Collects every creator used in this pass, whether new or reused, to become the next cache.
      List<BlockCreator> blockCreatorList = new ArrayList<>();

      // Every block takes the next id, a cached one too, so ids restart at 1 on every rebuild and
      // no two blocks of the container share one.
      viewId = TOP_LEVEL;

      int blocksSize = getBlockContent().getInlineBlocks().size();

      for (int i = 0; i < blocksSize; i++) {

        // Separator before the first block when there is no load more button above it
        if (i == 0 && !canLoadMoreNestedBlocks()) {
          ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
        }

        InlineBlockInfo innerBlockInfo = getBlockContent().getInlineBlocks().get(i);

        boolean isNewlyAdded;

        // Check for cached block
        BlockCreator cachedBlockCreator = getCachedBlockCreator(innerBlockInfo);
        final BlockCreator blockCreator;


        if (cachedBlockCreator == null) {
          isNewlyAdded = true;
          // A new creator inflates into the container with the next id, then is set up and themed
          // before it is added.
          blockCreator = innerBlockInfo.getNewBlockCreator()
              .createNewBlockView(viewHolder.llInnerBlocks, viewId++)
              .setupBlockView()
              .themeBlockView();
        } else {
          isNewlyAdded = false;
          // A reused creator only takes a new id; its view is not set up or themed again.
          blockCreator = cachedBlockCreator.withNewViewId(viewId++);
        }

        View blockView = blockCreator.getBlockView();
        viewHolder.llInnerBlocks.addView(blockView);

        // Animate only blocks that were not cached
        if (isNewlyAdded) {
          FeedHelper.animateInlineOnLoad(blockView);
        }

        // Add separator after the block:
        if (i < blocksSize - 1) {
          ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
        }

        blockCreatorList.add(blockCreator);
      }

      // Cache all inner Block creators for re-use
      cachedBlockCreators.clear();
      cachedBlockCreators.addAll(blockCreatorList);
    }
  }


  /**
   * Linear scan of the cache that returns the first matching creator, or null when none matches.
   */
  public BlockCreator getCachedBlockCreator(BlockInfo blockInfo) {
    for (BlockCreator creator : cachedBlockCreators) {
      if (creator.isFromBlockInfo(blockInfo)) {
        return creator;
      }
    }
    return null;
  }

  @NonNull @Override public InlineBlockCreator themeBlockView() {

    // Tints the image loading spinner with the theme's primary color.
    viewHolder.imageProgress.getIndeterminateDrawable()
            .setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);

    // The name uses the Regular font file with the Bold weight; time and comment use the Regular
    // weight.
    themeHelper.setFont(
            themeHelper.getEventTheme()
                    .getFontFilePath(Themer.ThemeFontSelector.Regular),
            Themer.ThemeFontSelector.Bold.getWeight(),
            viewHolder.tvName);

    themeHelper.setFont(
        themeHelper.getEventTheme()
            .getFontFilePath(Themer.ThemeFontSelector.Regular),
        Themer.ThemeFontSelector.Regular.getWeight(),
        viewHolder.tvTime);

    themeHelper.setFont(
        themeHelper.getEventTheme()
            .getFontFilePath(Themer.ThemeFontSelector.Regular),
        Themer.ThemeFontSelector.Regular.getWeight(),
        viewHolder.tvComment);

    return this;
  }

  private boolean hasNestedBlocks() {
    List<InlineBlockInfo> innerBlocks = getBlockContent().getInlineBlocks();

    return !innerBlocks.isEmpty();
  }

  /**
   * Both a load-previous action and a previous page are needed; the page is set to null once it
   * has been loaded.
   */
  private boolean canLoadMoreNestedBlocks() {
    return getActions().getLoadPrevious() != null
        && getBlockContent().getPreviousPage() != null;
  }
}
