/*
 * Drives a paged list of blocks in a RecyclerView under a collapsing app bar with an optional
 * parallax header image. The constructor sets the grid spacing and turns off change animations. It
 * also wires pull to refresh to the fragment's refreshPage when online and loads the header image
 * when a URL is present. setAdapter installs a single column staggered layout and a scroll
 * listener that asks the fragment to load more when the last item is visible and carries a next
 * page. themeViews tints the new blocks notice and themes the list.
 */
package com.prirero.android.ui.views;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.adapters.decoration.SpacingDecoration;
import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.fragments.BlocksListNavFragment;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.navdoc.BlocksListNavDoc;

import java.util.List;

import timber.log.Timber;

public class BlocksListFragmentView extends NavFragmentView<BlocksListNavDoc, BlocksListNavFragment>
{
    protected static final String TAG = BlocksListFragmentView.class.getSimpleName();
    /**
     * Field initializers run after the superclass constructor returns, so the holder is ready when
     * the constructor body uses it.
     */
    private BlocksListViewHolder viewHolder = new BlocksListViewHolder(getView());

    public SwipeRefreshLayout getSwipeRefreshLayout()
    {
        return viewHolder.swipeRefreshLayout;
    }

    public BlocksListFragmentView( BlocksListNavFragment frg, BlocksListNavDoc navDoc, View root )
    {
        super( frg, navDoc, root );

        int margin = (int) viewHolder.recyclerView.getContext().getResources().getDimension(R.dimen.default_grid_spacing);

        viewHolder.recyclerView.addItemDecoration(new SpacingDecoration(margin, margin, true));
        // A zero change duration makes item updates appear without the change animation.
        viewHolder.recyclerView.getItemAnimator().setChangeDuration(0);

        // When offline, the spinner is stopped at once because no refresh is started. When online,
        // it is not stopped here.
        viewHolder.swipeRefreshLayout.setOnRefreshListener(() -> {
            if (NetworkHelper.isOnline()) {
                getNavFragment().refreshPage();

            } else {
                viewHolder.swipeRefreshLayout.setRefreshing(false);
            }
        });

        viewHolder.swipeRefreshLayout.setColorSchemeColors(Themer.getColorPrimary());

        if (getNavDoc().getParallaxHeader() != null) {
            BlocksListNavDoc.ParallaxHeader header = getNavDoc().getParallaxHeader();

            if (!Strings.isNullOrEmpty(header.getImageUrl())) {
                ImageLoader loader = ImageLoader.getInstance();
                loader.displayImage(header.getImageUrl(), viewHolder.headerView);
            }
        }
    }

    @Override
    public BlocksListViewHolder getViewHolder()
    {
        return viewHolder;
    }

    @Override
    public void setupViews() { }

    public void setAppBarExpanded(boolean toExpand)
    {
        viewHolder.appBarLayout.setExpanded(toExpand);
    }

    public void setAppBarOffsetListener(AppBarLayout.OnOffsetChangedListener listener)
    {
        viewHolder.appBarLayout.addOnOffsetChangedListener(listener);
    }

    public void setAdapter( BlocksListRecyclerAdapter blocksListRecyclerAdapter )
    {
        // With one span, lastVisiblePositions below has a single entry.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        viewHolder.recyclerView.setLayoutManager(staggeredGridLayoutManager);
        viewHolder.recyclerView.setAdapter(blocksListRecyclerAdapter);
        viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Nothing is checked while the fragment reports busy, so scrolling does not
                // request another page during that time.
                if (!navFragment.isBusy()) {
                    try {
                        List<BlockInfo> data = blocksListRecyclerAdapter.getList();

                        int[] lastVisiblePositions = new int[staggeredGridLayoutManager.getSpanCount()];
                        staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisiblePositions);

                        // Load the next page once the last item becomes visible
                        for (int position : lastVisiblePositions) {
                            // Matches only when a visible position is the adapter's last index,
                            // for example position 19 with 20 items. The next page comes from that
                            // last block's info, and nothing loads if it has none.
                            if (position == blocksListRecyclerAdapter.getItemCount() - 1) {
                                BlockInfo lastBlock = data.get(position);
                                if (lastBlock.getNextPage() != null) getNavFragment().loadMore(lastBlock.getNextPage());
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception from the lookup is logged and the scroll carries on.
                        Timber.e(ex);
                    }
                }
            }
        });
    }

    @Override
    public void themeViews()
    {
        super.themeViews();

        // Change the colour of the background of the new blocks notify TV
        Drawable newBlocksNotifyTVBackground = viewHolder.newBlocksTextView.getBackground();
        // mutate gives this view its own drawable state, so the color filter does not tint other
        // views that share the same background.
        newBlocksNotifyTVBackground = newBlocksNotifyTVBackground.mutate();
        newBlocksNotifyTVBackground.setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
        viewHolder.newBlocksTextView.setBackground(newBlocksNotifyTVBackground);
        viewHolder.newBlocksTextView.setTextColor(mApp.getResources().getColor(android.R.color.white));

        // Theme the recyclerView
        Themer.themeRecyclerView("view", viewHolder.recyclerView, getNavThemeDirectives(), false);
    }

    public class BlocksListViewHolder extends NavFragmentViewHolder
    {
        final AppBarLayout appBarLayout;
        final ImageView headerView;

        final SwipeRefreshLayout swipeRefreshLayout;
        final CollapsingToolbarLayout collapsingLayout;

        public final RecyclerView recyclerView;
        public final TextView newBlocksTextView;

        BlocksListViewHolder(View view)
        {
            super(view);

            appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
            headerView = (ImageView) view.findViewById(R.id.header_image);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            collapsingLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_layout);

            recyclerView = (RecyclerView) view.findViewById(R.id.rvBlocks);
            newBlocksTextView = (TextView) view.findViewById(R.id.btnNewBlocks);
        }
    }
}
