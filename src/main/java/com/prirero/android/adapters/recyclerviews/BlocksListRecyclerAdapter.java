/*
 * Binds a list of BlockInfo entries to a RecyclerView, building each row through the block's
 * BlockCreator chain. getItemViewType folds elevation into the view type by adding
 * BlockType.ELEVATION_MAGIC_NUMBER, and onCreateViewHolder undoes that to build a plain or
 * elevated holder. setLoading appends or removes a null placeholder at the end, which maps to
 * LOADING_VIEW_ID and shows a tinted progress row. Each bound creator registers reload triggers
 * and stays on its holder so onViewRecycled can unregister it.
 */
package com.prirero.android.adapters.recyclerviews;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.drew.lang.annotations.NotNull;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.BlockType;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;

public class BlocksListRecyclerAdapter extends RecyclerView.Adapter<BlockCreator.BlockViewHolder> {
    private List<BlockInfo> blockInfoList = new ArrayList<>();
    private JsonNode navThemeDirectives;

    private boolean isLoading = false;
    public static final int LOADING_VIEW_ID = -100;

    public static final String INTENT_UPDATE_ADAPTER = "BlocksListRecyclerAdapter#UpdateAdapter";
    public static final String UPDATE_ADAPTER_POSITION = "BlocksListRecyclerAdapter#UpdateAdapterPosition";

    public BlocksListRecyclerAdapter(@NotNull List<BlockInfo> list, JsonNode navThemeDirectives) {
        // The caller's list is kept, not copied, so the placeholder added by setLoading appears in
        // it too.
        this.blockInfoList = list;
        this.navThemeDirectives = navThemeDirectives;
        // setHasStableIds is allowed only while the adapter has no observers; the ids come from
        // getItemId.
        if(!hasObservers()){
            this.setHasStableIds(true);
        }

    }

    public List<BlockInfo> getList() throws Exception {
        // While loading, the list ends with a null placeholder, so callers are refused rather than
        // handed it.
        if (isLoading) {
            throw new RuntimeException("Cannot get list while loading");
        } else {
            return blockInfoList;
        }
    }

    @Override
    public BlockCreator.BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        BlockCreator.BlockViewHolder holder;

        if(viewType == LOADING_VIEW_ID){
            ViewGroup progressBarView = (ViewGroup)inflater.inflate(R.layout.loading_view, parent, false);
            holder = new LoadingViewHolder(progressBarView);
        } else {
            boolean isElevation = false;
            // View types above 1000 encode an elevated (card) variant of the block type
            if(viewType > BlockType.ELEVATION_MAGIC_NUMBER) {
                // Types are unambiguous only for raw block view types from 1 up to the magic
                // number: a type v returned as v plus the magic number comes back here as v with
                // elevation set.
                viewType = viewType - BlockType.ELEVATION_MAGIC_NUMBER;
                isElevation = true;
            }
            final BlockType blockType = BlockType.fromViewType(viewType);
            holder = blockType.createBlockViewHolder(parent, isElevation);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BlockCreator.BlockViewHolder holder, int position) {
        if(holder instanceof LoadingViewHolder){
            final LoadingViewHolder progressHolder = (LoadingViewHolder)holder;
            final Drawable indeterminateDrawable = progressHolder.progressBar.getIndeterminateDrawable();
            indeterminateDrawable.setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
        } else {
            if(holder instanceof CardBlockCreator.CardBlockViewHolder){
                final CardBlockCreator.CardBlockViewHolder cardBlockHolder = (CardBlockCreator.CardBlockViewHolder) holder;
                // A recycled card holder may still hold the previous block's child views, which
                // would otherwise stack with the new ones.
                cardBlockHolder.getBlockCardLayout().removeAllViews();
            }
            BlockInfo blockInfo = blockInfoList.get(position);

            BlockCreator blockCreator = blockInfo.getNewBlockCreator()
                    .withUpdatedBlockInfo(blockInfo)
                    .withViewHolder(holder);

            blockCreator
                    .setupBlockView()
                    .withNavThemeDirectives(navThemeDirectives)
                    .registerReloadTriggers()
                    .themeBlockView();
            // Stored here so onViewRecycled can unregister the reload triggers registered just
            // above.
            holder.setBlockCreator(blockCreator);
        }
    }

    @Override
    public void onViewRecycled(BlockCreator.BlockViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onViewRecycled();
        if (holder.getBlockCreator() != null) {
            holder.getBlockCreator().unregisterFromChanges();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder is always last, and this check must come before get(position), which
        // would return null.
        if (isLoading && position == blockInfoList.size() - 1) {
            return LOADING_VIEW_ID;
        }

        final BlockInfo blockInfo = blockInfoList.get(position);
        final BlockType blockType = blockInfo.getBlockType();

        int viewType = blockType.getViewType();
        boolean isElevated = blockType.isDefaultElevation();

        try {
            // A theme entry for the elevation key overrides the type's default; missing embedded
            // data or theme throws, is only logged, and the default stays.
            if (blockInfo.getEmbeddedBlockData().getBlockTheme().has(BlockType.ELEVATION_THEME_KEY)) {
                isElevated = blockInfo.getEmbeddedBlockData().getBlockTheme().get(BlockType.ELEVATION_THEME_KEY).asBoolean();
            }
        } catch (Exception e){
            PrireRoLog.e(getClass().getSimpleName(),e.toString());
        }

        return isElevated ? viewType + BlockType.ELEVATION_MAGIC_NUMBER : viewType;
    }

    @Override
    public long getItemId(int position) {
        // The null placeholder gets NO_ID; blocks with equal hashCodes share an id.
        return  blockInfoList.get(position) != null ? blockInfoList.get(position).hashCode() : RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        return blockInfoList.size();
    }

    public void setLoading(boolean isLoading) {
        // Calls must alternate, starting with true, because false removes the last entry whatever
        // it is. With five blocks, true adds null at index 5 and notifies an insertion there;
        // false removes index 5 and notifies removal at 5, the new size.
        if (isLoading) {
            this.isLoading = true;
            blockInfoList.add(null);
            notifyItemInserted(blockInfoList.size() - 1);
        } else {
            this.isLoading = false;
            blockInfoList.remove(blockInfoList.size() - 1);
            notifyItemRemoved(blockInfoList.size());
        }
    }

    static class LoadingViewHolder extends BlockCreator.BlockViewHolder {
        public LoadingViewHolder(ViewGroup itemView) {
            super(itemView);
            // The spinner from the loading_view layout, tinted with the primary color in
            // onBindViewHolder.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }

        public ProgressBar progressBar;
    }
}
