/*
 * Abstract base that turns one BlockInfo into a themed block view, with C the content type, A the
 * actions type and H the view holder type. A caller sets the info with initInfo and makes the
 * holder with createNewBlockView or withViewHolder. It may then size the holder with
 * adjustViewHeight, then calls setupBlockView (which renders the title through Mustache and hands
 * actions to the subclass's setupActions) and themeBlockView. Block data is either embedded in the
 * info or loaded lazily into lazyblockData, with a CountDownLatch marking a load in flight.
 * registerReloadTriggers listens for local app-reload broadcasts, and each trigger reloads the
 * data, then sets up and themes the view again.
 */
package com.prirero.android.models.block;

import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.DoNotRenderValues;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.RenderValues;

import java.util.concurrent.CountDownLatch;

public abstract class BlockCreator<C extends BlockContent, A, H extends BlockCreator.BlockViewHolder> {

    protected static final String TAG = BlockCreator.class.getSimpleName();

    protected static final ThemeHelper themeHelper = ThemeHelper.getInstance();
    /**
     * Shared by every creator. It makes the host report a click action to accessibility services.
     */
    protected static AccessibilityDelegateCompat accessibilityClickDelegate = new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
        }
    };
    private static final long MAX_SECONDS_TO_LAZY_DATA_LOADING = 5;
    /**
     * Compared with the latch's count: a count of 1 means a load is already running.
     */
    private static final int MAX_SIMULTANEOUS_DATA_LOADING = 1;

    /**
     * Values for Mustache rendering of this block; newRv replaces them at each setup.
     */
    protected RenderValues rv = new RenderValues();

    private final PrireRoApplication app = PrireRoApplication.getInstance();

    /**
     * Two image option sets from the app's builder: this one caches on disk, and the next caches
     * neither on disk nor in memory.
     */
    protected final DisplayImageOptions cacheOnDiskOptions = app.getImageOptionBuilder()
            .cacheOnDisk(true)
            .build();

    protected final DisplayImageOptions noCacheOptions = app.getImageOptionBuilder()
            .cacheOnDisk(false)
            .cacheInMemory(false)
            .build();

    // create this instance once, store in block creator
    private final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(app);
    /**
     * Set by registerReloadTriggers and unregistered by unregisterFromChanges.
     */
    private BaseAppReloadReceiver updateReceiver;

    protected H viewHolder;

    /**
     * Navigation theme directives, passed together with the block's own theme when the block's
     * directives are built.
     */
    protected JsonNode navThemeDirectives;

    private BlockInfo<C, A> blockInfo;

    // Lazy data loading stuff
    private BlockData<C, A> lazyblockData;
    /**
     * Null until loadLazyBlockData first runs; getLazyBlockData refuses to read data before then.
     */
    private CountDownLatch lazyDataLoadingLatch;

    /**
     * Chosen in createNewBlockView and passed on to the view holder factory.
     */
    protected boolean elevated;

    protected BlockCreator() { }

    public void loadLazyBlockData(BlockDataLoadedListener blockDataLoadedListener) {
        // A latch still at 1 means a load has started and not finished, so the call returns
        // without calling the listener. With embedded data the latch is counted down and the
        // listener is called directly.
        if(lazyDataLoadingLatch != null && lazyDataLoadingLatch.getCount() == MAX_SIMULTANEOUS_DATA_LOADING) {
            return;
        }

        // A new latch is made for each load, so a load that has ended never blocks the next one.
        lazyDataLoadingLatch = new CountDownLatch(1);

        if (blockInfo.getEmbeddedBlockData() != null) {
            lazyDataLoadingLatch.countDown();
            blockDataLoadedListener.onBlockDataLoaded();
        } else {
            blockInfo.getSourceLoader().loadTypedSource(blockInfo.getLazyDataType(), new TypedSourceConsumer<BlockData<C, A>>() {
                @Override
                public void onTypedSourceLoaded(BlockData<C, A> blockData) {
                    // Counted down before the data is stored, so the load counts as ended even if
                    // initBlockData throws on null data.
                    lazyDataLoadingLatch.countDown();

                    initBlockData(blockData);
                    blockDataLoadedListener.onBlockDataLoaded();
                }

                @Override
                protected void onError(Throwable throwable) {
                    // A failed load ends too, so a later reload starts a new one.
                    lazyDataLoadingLatch.countDown();
                    super.onError(throwable);
                }
            });
        }
    }

    /**
     * Must be called before any getter here, because they all read through blockInfo.
     */
    final BlockCreator<C, A, H> initInfo(BlockInfo<C, A> blockInfo) {
        this.blockInfo = blockInfo;
        return this;
    }

    private BlockCreator initBlockData(@NonNull BlockData<C, A> lazyblockData)
            throws NullPointerException {
        // Throws a NullPointerException whose message names the block id.
        Preconditions.checkNotNull(lazyblockData, "Null lazy block data for id: " + getId());
        this.lazyblockData = lazyblockData;
        return this;
    }

    public BlockCreator withNavThemeDirectives(final JsonNode navThemeDirectives) {
        this.navThemeDirectives = navThemeDirectives;
        return this;
    }

    @NonNull
    public BlockData<C, A> getBlockData() {
        // Embedded data wins. Otherwise the lazily loaded data is returned, which stays null until
        // a load succeeds.
        return blockInfo.getEmbeddedBlockData() != null ? blockInfo.getEmbeddedBlockData() : getLazyBlockData();
    }

    private BlockData<C, A> getLazyBlockData() {
        // Throws VerifyException if loadLazyBlockData was never called, which tells a load that
        // was never started apart from one still running.
        Verify.verifyNotNull(lazyDataLoadingLatch, "Lazy data loading was never started");
        return lazyblockData;
    }

    public C getBlockContent() {
        return getBlockData().getContent();
    }

    public BlockInfo getBlockInfo() {
        return blockInfo;
    }

    public String getId() {
        return blockInfo.getId();
    }

    public BlockInfo.UiInfo getUiInfo() {
        return blockInfo.getUiInfo();
    }

    private BlockType getBlockType() {
        return blockInfo.getBlockType();
    }

    protected ReloadTriggers getReloadTriggers() {
        // Without a data source the block gets a newly built ReloadTriggers.
        return blockInfo.getDataSource() != null ?
                blockInfo.getDataSource().getReloadTriggers() :
                new ReloadTriggers();
    }

    public String getBlockInputKey() {
        return blockInfo.getBlockInputKey();
    }

    public BlockCreator createNewBlockView(final ViewGroup blocksContainer, int viewId) {
        // Passes null, so elevation comes from the block type and the embedded block theme.
        return createNewBlockView(blocksContainer, viewId, null);
    }

    public BlockCreator createNewBlockView(final ViewGroup blocksContainer, int viewId, final Boolean forceElevate) {
        int viewTypeId = blockInfo.getBlockType().getViewType();

        // Apply elevation setting from cms or from local theme, or force if instructed to do so
        if (forceElevate != null) {
            elevated = forceElevate;
        } else {
            elevated = blockInfo.getBlockType().isDefaultElevation();
            try {
                // Any failure here keeps the type's default elevation, including the
                // NullPointerException of a block without embedded data. For example, a lazy block
                // whose type defaults to elevated stays elevated.
                if (blockInfo.getEmbeddedBlockData().getBlockTheme().has(BlockType.ELEVATION_THEME_KEY)) {
                    elevated = blockInfo.getEmbeddedBlockData()
                            .getBlockTheme()
                            .get(BlockType.ELEVATION_THEME_KEY)
                            .asBoolean();
                }
            } catch(Exception ignored) {
                // Don't care. If there's a problem reading the setting, use the defaults
            }
        }

        // Unchecked cast: the holder built for this view type has to be of type H.
        viewHolder = (H) BlockType.fromViewType(viewTypeId)
                .createBlockViewHolder(blocksContainer, elevated);
        viewHolder.blockContentView.setId(viewId);

        return this;
    }

    public BlockCreator adjustViewHeight() {
        // Expects the block's params to carry a fixed pixel height, because that height is
        // multiplied below.
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams)viewHolder.blockContentView.getLayoutParams();
        int cardViewMargin = (int) viewHolder.blockContentView.getContext()
                .getResources()
                .getDimension(R.dimen.cardview_margin);

        // Apply vertical cardView margins, but not if this was originally rendered for use inside
        // a banner block
        if (getBlockType() != BlockType.BANNER_IMAGE) {
            // Non-banner blocks get the full margin at the sides and half of it at top and bottom,
            // so two stacked blocks end up a full margin apart. A banner block keeps its other
            // margins and gets only the half bottom margin.
            layoutParams.setMargins(cardViewMargin, cardViewMargin / 2, cardViewMargin, cardViewMargin / 2);
        } else {
            layoutParams.bottomMargin =  cardViewMargin / 2;
        }

        // Increase height of block depending on desired height ( Some are 1x, others are 2x or 3x )
        // Also include the top & bottom margin ( cardview_margin / 2 ) that exist between blocks
        if (getViewHeight() != BlockInfo.UiInfo.Height.SINGLE) {
            // Example: with cardview_margin 16 and height 100, a double block gets 100 × 2 = 200
            // plus 8 × 2 × 1 = 16, so 216. That equals two single blocks plus the 8 + 8 margin
            // between them.
            int heightMultiplier = getViewHeight().getHeightMultiplier();
            layoutParams.height = layoutParams.height * heightMultiplier;
            layoutParams.height = layoutParams.height + (cardViewMargin / 2) * 2 * (heightMultiplier - 1 );
        }

        return this;
    }

    protected String optionalRender(String templateToRenderWithDsResult) {
        // Renders when the block has no data source or its data source asks for rendering.
        // Otherwise the template is returned unchanged.
        if (blockInfo.getDataSource() == null || blockInfo.getDataSource().shouldRenderResponse()) {
            return obligatoryRender(templateToRenderWithDsResult);
        }

        return templateToRenderWithDsResult;
    }

    private String obligatoryRender(String templateToRenderWithDsResult) {
        return MustacheHelper.execute(templateToRenderWithDsResult, getRv());
    }

    public BlockCreator reSetupBlockView() {
        // A block without data yet (its lazy load failed or is pending) is set up when the data arrives
        return getBlockData() != null ? setupBlockView() : this;
    }

    public void validate() {
        //TODO: Validate the builder to ensure all required fields are defined for rendering
    }

    public BlockCreator setupBlockView() {
        // Fresh render values for every setup, chosen by the data source's rendering setting.
        newRv();

        // Set the primary block title
        if (viewHolder.titleView != null) {
            // titleView is null when the holder's layout has no title view, and then no title is
            // set. This needs block data, because the title text comes from the block content.
            viewHolder.titleView.setText(optionalRender(getBlockContent().getTitleText()));
        }

        setupActions();

        return this;
    }

    /**
     * Used to remove ripple effects for non-clickable blocks.
     */
    protected void removeBlockClickFeedback() { }

    public BlockCreator themeBlockView() {
        final JsonNode blockDirectives = getBlockDirectives();

        // titleView may be null here. The title and the background are themed from the same
        // directives.
        Themer.themeTextView("title", viewHolder.titleView, blockDirectives);
        // An elevated block's root holds its card, which covers the root: the card takes the colour
        final View card = viewHolder.blockContentView.getChildAt(0);
        Themer.themeBackgroundView(card instanceof CardView ? card : viewHolder.blockContentView, blockDirectives);

        return this;
    }

    public BlockCreator reThemeBlockView() {
        themeBlockView();

        return this;
    }

    public ViewGroup getBlockView() {
        return viewHolder.blockContentView;
    }

    public Object getBlockInputValue() {
        return viewHolder.getInputValue();
    }

    public BlockCreator registerReloadTriggers() {
        // Each call makes a new receiver and replaces the stored one. The filter limits it to this
        // block's reload triggers.
        updateReceiver = getBlockReloadReceiver();
        broadcastManager.registerReceiver(updateReceiver, new AppReloadFilter(getReloadTriggers()));

        return this;
    }

    @NonNull
    protected BaseAppReloadReceiver getBlockReloadReceiver() {
        // Subclasses can supply another receiver; this one forwards each trigger to
        // onReloadTriggered.
        return new SimpleDelayedAppReloadReceiver() {
            @Override
            public void onReloadTriggered() {
                BlockCreator.this.onReloadTriggered();
            }
        };
    }

    public BlockCreator withViewHolder(H viewHolder) {
        this.viewHolder = viewHolder;
        return this;
    }

    protected static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    protected abstract BlockCreator setupActions();

    public void unregisterFromChanges() {
        // Unregisters the receiver stored by the latest registerReloadTriggers call.
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    public void onReloadTriggered() {
        // Reloads are skipped while the service manager reports sleeping. For a block with
        // embedded data the callback runs at once. Otherwise it runs when the lazy load succeeds,
        // and not at all if a load is already running.
        if(!ServiceManager.getInstance().isSleeping()) {
            loadLazyBlockData(() -> {
                reSetupBlockView();
                themeBlockView();
            });
        }
    }

    public interface BlockDataLoadedListener {
        void onBlockDataLoaded();
    }

    /**
     * Holds the block's root view and its optional title. Subclasses may add their own views and
     * return an input value.
     */
    public static class BlockViewHolder extends RecyclerView.ViewHolder {

        public final ViewGroup blockContentView; // Block root view
        public final TextView titleView; // Block title

        private BlockCreator blockCreator;

        /**
         * No input by default; getBlockInputValue passes this value through.
         */
        public Object getInputValue() {
            return null;
        }

        public BlockCreator getBlockCreator() {
            return blockCreator;
        }

        public void setBlockCreator(BlockCreator blockCreator) {
            this.blockCreator = blockCreator;
        }

        private void setBlockViewId(int viewId) {
            blockContentView.setId(viewId);
        }

        public BlockViewHolder(ViewGroup blockContentView) {
            super(blockContentView);

            this.blockContentView = blockContentView;
            // findViewById returns null when the layout has no view with the title id.
            titleView = (TextView) blockContentView.findViewById(getBlockTitleId());
        }

        /**
         * Called from the constructor, so an override runs before the subclass's own fields are
         * set and must not depend on them.
         */
        protected int getBlockTitleId() {
            return R.id.block_title;
        }

        public void onViewRecycled() { }
    }

    public ThemeHelper getThemeHelper() {
        return themeHelper;
    }

    /**
     * Built from the event theme for this block type, given the navigation directives and the
     * block's own theme overrides.
     */
    protected JsonNode getBlockDirectives() {
        return themeHelper.getEventTheme().getBlock(getBlockType(),
                                                    navThemeDirectives,
                                                    getBlockThemeOverrideDirectives());
    }

    protected BlockInfo.UiInfo.Height getViewHeight() {
        // Blocks with no height in their UI info count as single height.
        BlockInfo.UiInfo.Height viewHeight = blockInfo.getUiInfo().getHeight();
        if (viewHeight == null) {
            viewHeight = BlockInfo.UiInfo.Height.SINGLE;
        }
        return viewHeight;
    }

    public boolean isFromBlockInfo(BlockInfo blockInfo) {
        // Relies on BlockInfo's equals.
        return this.blockInfo.equals(blockInfo);
    }

    public BlockCreator withUpdatedBlockInfo(BlockInfo<C, A> blockInfo) {
        // Only the info is replaced; any loaded lazy data and the latch stay as they were.
        return initInfo(blockInfo);
    }

    public BlockCreator withNewViewId(int viewId) {
        viewHolder.blockContentView.setId(viewId);
        return this;
    }

    private void newRv() {
        // This is a special case to save from memory allocation time.
        // If we don't render response, then we don't need an rv object
        if (blockInfo.getDataSource() != null && !blockInfo.getDataSource().shouldRenderResponse()) {
            // The shared DoNotRenderValues instance is used when the data source asks not to
            // render, so no new values are allocated for each setup.
            rv = DoNotRenderValues.instance;
        } else {
            rv = new RenderValues();
        }
    }

    protected RenderValues getRv() {
        // Builds values on demand when rv is null.
        if (rv == null) {
            newRv();
        }

        return rv;
    }

    public A getActions() {
        return getBlockData().getActions();
    }

    private JsonNode getBlockThemeOverrideDirectives() {
        // With no data or no block theme, Jackson's MissingNode represents the absent overrides.
        return getBlockData() != null && getBlockData().getBlockTheme() != null
                ? getBlockData().getBlockTheme()
                : MissingNode.getInstance();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null
                || getClass() != obj.getClass()) {
            return false;
        }

        BlockCreator that = (BlockCreator) obj;

        // Compares info, content and actions, so both creators need block data available, because
        // content and actions are read through getBlockData.
        return Objects.equal(blockInfo, that.blockInfo)
                    && Objects.equal(getBlockContent(), that.getBlockContent())
                    && Objects.equal(getActions(), that.getActions());
    }

    @Override
    public int hashCode() {
        // Uses the same three values as equals, keeping the two consistent.
        return Objects.hashCode(blockInfo, getBlockContent(), getActions());
    }

    protected boolean isSingleHeightBlock() {
        // Compares the measured pixel height with the block_height dimension. Before layout the
        // height is 0, so the result is false unless that dimension is also 0.
        return viewHolder.blockContentView.getHeight() == viewHolder.blockContentView.getContext().getResources().getDimension(R.dimen.block_height);
    }

}
