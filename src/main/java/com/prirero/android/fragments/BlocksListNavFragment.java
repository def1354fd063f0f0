/*
 * Shows a nav document's blocks in a recycler list, loaded through the document's source loader,
 * with pull-to-refresh, endless scrolling and live changes from app-reload notifications. The
 * blocks list is the same instance the adapter wraps, so every change mutates it in place and then
 * notifies the adapter. isBusy is raised during each load; EndlessScroll reads it through
 * isBusy(), and refreshPage reads it to avoid overlapping loads. New-content notifications are
 * buffered in newBlocks and added to the top only when the user taps the "load new" label. A local
 * broadcast receiver refreshes adapter rows and is registered and unregistered in step with the
 * view.
 */
package com.prirero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.adapters.recyclerviews.EndlessScroll;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.BlocksListNavDoc;
import com.prirero.android.ui.views.BlocksListFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlocksListNavFragment extends NavFragment<BlocksListNavDoc, BlocksListFragmentView> implements EndlessScroll {

    /**
     * Key in the data source params that holds the pagination info for a request.
     */
    public static final String KEY_PAGE = "page";
    protected static final String TAG = BlocksListNavFragment.class.getSimpleName();
    /**
     * These notification types are matched in onNotificationData; any other type triggers a full
     * reload.
     */
    public static final String RELOAD_ON_INSERT = "blocks:insert";
    public static final String RELOAD_ON_REMOVE = "blocks:remove";
    public static final String RELOAD_ON_UPDATE = "blocks:update";
    public static final String NEW_CONTENT = "blocks:new-content";
    private boolean isBusy = false;
    private BlocksListRecyclerAdapter adapter;
    /**
     * The page param present at the first load. Reloads put it back, because loadMore replaces the
     * param and then removes it.
     */
    private Object initialPaginationInfo;
    /**
     * Blocks announced by a new-content notification that are not yet shown; they are cleared on
     * reload and after being added.
     */
    private ArrayList<BlockInfo> newBlocks;
    /**
     * Survives view recreation while the fragment instance lives. Null means the first load has
     * not started yet.
     */
    private List<BlockInfo> blocks;
    /**
     * Updated by the app bar offset listener and applied again when the view is recreated.
     */
    private boolean headerExpanded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered on every view creation and unregistered in onDestroyView, so only one
        // registration is active at a time.
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(updateAdapterReceiver,
                new IntentFilter(BlocksListRecyclerAdapter.INTENT_UPDATE_ADAPTER));

        ViewGroup root = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_blocks_list_nav);

        view = new BlocksListFragmentView(this, getNavDoc(), root);

        // Only the first view creation loads data. Later ones reuse the kept blocks and restore
        // the header state.
        if (blocks == null) {

            blocks = new ArrayList<>();

            getNavView().getSwipeRefreshLayout().setRefreshing(true);

            // Records the starting page so reloads can restore it.
            if (getNavDoc().getDataSource().getParams() != null && getNavDoc().getDataSource().getParams().get(KEY_PAGE) != null)
                initialPaginationInfo = getNavDoc().getDataSource().getParams().get(KEY_PAGE);

            isBusy = true;
            // The callback uses adapter, which is assigned further down in this method, so the
            // load is expected to finish after onCreateView. The result replaces the list contents
            // instead of the list object, which keeps the adapter's reference valid.
            getNavDoc().getSourceLoader().<List<BlockInfo>>loadTypedSource(new TypeReference<List<BlockInfo>>() {}, new TypedSourceConsumer<List<BlockInfo>>() {
                @Override
                public void onTypedSourceLoaded(List<BlockInfo> blockInfos) {
                    blocks.clear();
                    blocks.addAll(blockInfos);

                    adapter.notifyDataSetChanged();
                    getNavView().getSwipeRefreshLayout().setRefreshing(false);
                    isBusy = false;
                }

                @Override
                protected void onError() {
                    super.onError();
                    getNavView().getSwipeRefreshLayout().setRefreshing(false);
                    isBusy = false;
                }
            });

        } else {
            view.setAppBarExpanded(headerExpanded);
        }

        // Created once around the blocks list and reused on later view creations.
        if (adapter == null) {
            adapter = new BlocksListRecyclerAdapter(blocks, getNavThemeDirectives());
        }

        view.setAdapter(adapter);

        view.setAppBarOffsetListener((appBarLayout, verticalOffset) -> {
            // The header counts as expanded unless it is fully collapsed. With a total scroll
            // range of 200, an offset of -200 gives false and an offset of -50 gives true.
            headerExpanded = (Math.abs(verticalOffset) != appBarLayout.getTotalScrollRange());
        });
        view.themeViews();

        return view.getView();
    }

    public void refreshPage() {
        // While a load is running, a second one is not started; only the spinner started by the
        // pull gesture is stopped.
        if (!isBusy){
            onReloadTriggered();
        } else {
            getNavView().getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    private BroadcastReceiver updateAdapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                // With a position extra, only that row is rebound, and the default of -1 is
                // ignored. Without the extra the whole list is rebound.
                if (intent.hasExtra(BlocksListRecyclerAdapter.UPDATE_ADAPTER_POSITION)) {
                    int positionToUpdate = intent.getIntExtra(BlocksListRecyclerAdapter.UPDATE_ADAPTER_POSITION, -1);
                    if (positionToUpdate > -1) {
                        adapter.notifyItemChanged(positionToUpdate);
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).unregisterReceiver(updateAdapterReceiver);

        super.onDestroyView();
    }

    @NonNull
    @Override
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // Document changes and plain notifies reload the whole list, while notification payloads
        // go to onNotificationData.
        return new AppReloadReceiver() {
            @Override
            protected void onDocumentChanged(HashMap<String, Object> changedDoc) {
                BlocksListNavFragment.this.onReloadTriggered();
            }

            @Override
            protected void onNotify() {
                BlocksListNavFragment.this.onReloadTriggered();
            }

            @Override
            protected void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {
                BlocksListNavFragment.this.onNotificationData(notificationType, notificationData);
            }
        };
    }


    private void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {

        // What target holds depends on the type: the nav document id for insert and new content,
        // and a block id for remove.
        String target = (String) notificationData.get("target");

        switch (notificationType) {
            case RELOAD_ON_INSERT:
                if (getNavDoc().getId().equalsIgnoreCase(target)) {
                    BlockInfo blockInfo = ObjectMapperFactory.getObjectMapper().convertValue(notificationData.get("block"),
                            BlockInfo.class);
                    // Inserted blocks appear at the top. Notifications for other documents are
                    // ignored.
                    blocks.add(0, blockInfo);
                    adapter.notifyItemInserted(0);
                }
                break;
            case RELOAD_ON_REMOVE:
                int positionToRemove = -1;
                // Removes the first block whose id matches ignoring case, e.g. target "B7" matches
                // id "b7". If there is no match, nothing changes.
                for (int i = 0; i < blocks.size(); i++) {
                    if (blocks.get(i).getId().equalsIgnoreCase(target)) {
                        positionToRemove = i;
                        break;
                    }
                }

                if (positionToRemove != -1) {
                    blocks.remove(positionToRemove);
                    adapter.notifyItemRemoved(positionToRemove);
                }

                break;
            case RELOAD_ON_UPDATE:
                // Update notifications are accepted but change nothing.
                break;
            case NEW_CONTENT:
                if(getNavDoc().getId().equalsIgnoreCase(target)) {
                    if(newBlocks == null)
                        newBlocks = new ArrayList<>();

                    ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                    // The "blocks" payload is expected to be a list. Each item is converted to a
                    // BlockInfo and buffered until the user taps the label.
                    ArrayList<Object> newItems = (ArrayList<Object>) notificationData.get("blocks");

                    for(Object item : newItems){
                        newBlocks.add(mapper.convertValue(item,
                                BlockInfo.class));
                    }

                    onNewItemsAvailable((String) notificationData.get("action_label"));
                }
                break;
            default:
                onReloadTriggered();
                break;
        }
    }

    @Override
    protected void onReloadTriggered() {
        // Does nothing before the first view creation, when the list and adapter do not exist yet.
        if (blocks != null && adapter != null) {
            getNavView().getSwipeRefreshLayout().setRefreshing(true);
            isBusy = true;
            // Puts back the initial page (which may be null) so the reload starts from the
            // beginning instead of from a loadMore page.
            if (getNavDoc().getDataSource().getParams() != null)
                getNavDoc().getDataSource().getParams().put(KEY_PAGE, initialPaginationInfo);

            // Buffered new blocks are dropped and their label is hidden, since the full reload
            // fetches current content anyway.
            toggleLoadNewVisibility(false);

            if(newBlocks != null)
                newBlocks.clear();

            getNavDoc().getSourceLoader().<List<BlockInfo>>loadTypedSource(new TypeReference<List<BlockInfo>>() {}, new TypedSourceConsumer<List<BlockInfo>>() {
                @Override
                public void onTypedSourceLoaded(List<BlockInfo> blockInfos) {
                    blocks.clear();
                    blocks.addAll(blockInfos);

                    adapter.notifyDataSetChanged();
                    getNavView().getSwipeRefreshLayout().setRefreshing(false);
                    isBusy = false;
                }

                @Override
                protected void onError() {
                    super.onError();
                    getNavView().getSwipeRefreshLayout().setRefreshing(false);
                    isBusy = false;
                }
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean isBusy() {
        return isBusy;
    }

    @Override
    public void loadMore(Map<String, Object> params) {

        // Appends the next page. isBusy keeps EndlessScroll from requesting another page until
        // this one finishes.
        isBusy = true;
        adapter.setLoading(true);

        DataSource ds = getNavDoc().getDataSource();

        // The page param is set only for this request and removed in both callbacks, so it does
        // not leak into later loads.
        ds.getParams().put(KEY_PAGE, params);
        // Uses a fresh SourceLoader for the same data source, context and id, so the page param
        // set just above is part of this request.
        SourceLoader.forDataSource(ds, getNavDoc().getDsContext(), getNavDoc().getId()).<List<AdjustableSizeBlockInfo>>loadTypedSource(new TypeReference<List<AdjustableSizeBlockInfo>>() {}, new TypedSourceConsumer<List<AdjustableSizeBlockInfo>>() {
            @Override
            public void onTypedSourceLoaded(List<AdjustableSizeBlockInfo> blockInfos) {
                BlocksListNavFragment.this.getNavDoc().getDataSource().getParams().remove(KEY_PAGE);

                adapter.setLoading(false);
                if (blockInfos != null) {
                    BlocksListNavFragment.this.blocks.addAll(blockInfos);
                    // Computed after setLoading(false) and addAll. With 20 old and 10 new blocks,
                    // and an item count equal to the list size, the count is 30, so the range
                    // starts at 20 and holds 10 items.
                    adapter.notifyItemRangeInserted(adapter.getItemCount() - blockInfos.size(), blockInfos.size());
                }

                isBusy = false;
            }

            @Override
            protected void onError() {
                super.onError();
                BlocksListNavFragment.this.getNavDoc().getDataSource().getParams().remove(KEY_PAGE);
                adapter.setLoading(false);
                isBusy = false;
            }
        });
    }

    private void onNewItemsAvailable(String actionLabel){
        // Shows the notification's action label on the "load new" view. Each tap adds the buffered
        // blocks.
        TextView loadButton = getNavView().getViewHolder().newBlocksTextView;
        if(loadButton != null) {
            loadButton.setText(actionLabel);
            toggleLoadNewVisibility(true);
            loadButton.setOnClickListener(v -> addNewItems());
        }
    }

    /**
     * Prepends the buffered blocks and scrolls to the top. The buffer is cleared only after
     * notifying, because notifying needs its size.
     */
    private void addNewItems(){
        View loadButton = getNavView().getViewHolder().newBlocksTextView;
        if(loadButton != null) {
            toggleLoadNewVisibility(false);
            // Clearing the listener prevents a second tap during the fade-out from inserting the
            // blocks twice.
            loadButton.setOnClickListener(null);
            blocks.addAll(0, newBlocks);
            adapter.notifyItemRangeInserted(0, newBlocks.size());
            view.getViewHolder().recyclerView.smoothScrollToPosition(0);
            newBlocks.clear();
        }
    }

    private void toggleLoadNewVisibility(boolean show){
        TextView loadButton = getNavView().getViewHolder().newBlocksTextView;

        // Animates only when the visibility actually changes: showing a view that is not visible,
        // or hiding one that is not gone.
        if(loadButton.getVisibility() != View.VISIBLE && show || loadButton.getVisibility() != View.GONE && !show) {
            // Sets the starting state for the animation: hidden at 0 alpha and half scale, shown
            // at 0.95 alpha and full scale.
            loadButton.setAlpha(show ? 0.0f : 0.95f);
            loadButton.setScaleX(show ? 0.5f : 1f);
            loadButton.setScaleY(show ? 0.5f : 1f);
            loadButton.animate().alpha(show ? 0.95f : 0)
                    .scaleX(show ? 1f : 0.5f)
                    .scaleY(show ? 1f : 0.5f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The view becomes visible when the fade-in starts so the fade is
                            // seen. It becomes gone only when the fade-out ends, and its click
                            // listener is dropped then.
                            if(show)
                                loadButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if(!show){
                                loadButton.setVisibility(View.GONE);
                                loadButton.setOnClickListener(null);
                            }
                        }
                    })
                    .setDuration(300).start();
        }
    }
}
