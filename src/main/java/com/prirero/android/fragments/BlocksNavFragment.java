/*
 * Shows a nav's blocks. onCreateView inflates the layout, wraps it in a BlocksFragmentView and
 * starts loading the block list from the nav's source. When the list arrives it goes to the view,
 * which builds the block views. Reloads and configuration changes reuse the same view object.
 */
package com.prirero.android.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.BlocksFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Nav fragment laying out the nav's blocks in one or two columns (the blocks grid).
 */
public class BlocksNavFragment extends NavFragment<NavDoc, BlocksFragmentView> {

    /**
     * The creators of the blocks on screen; BlocksFragmentView changes this list in place.
     */
    public List<BlockCreator> blockCreators = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateFragmentView(inflater, container, R.layout.fragment_blocks_nav);
        // Constructed before loadBlocks, whose callback reaches it through getNavView.
        new BlocksFragmentView(this, getNavDoc(), root);
        loadBlocks();
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getNavView() != null) {
            getNavView().reSetupViews();
        }
    }

    @Override
    public void onDestroyView() {
        // Done before super, so the view still exists while the blocks stop listening and the
        // cached creators are dropped.
        getNavView().unregisterBlocksFromChanges();
        getNavView().clearCachedBlockCreators();
        super.onDestroyView();
    }

    @Override
    protected void onReloadTriggered() {
        // Without a view there is nothing to fill, and the next onCreateView loads the blocks
        // anyway.
        if (getView() != null) {
            loadBlocks();
        }
    }

    private void loadBlocks() {
        getNavDoc().getSourceLoader().<List<BlockInfo>>loadTypedSource(new TypeReference<List<BlockInfo>>() {}, new TypedSourceConsumer<List<BlockInfo>>() {
            @Override
            public void onTypedSourceLoaded(List<BlockInfo> blockInfos) {
                // The load is asynchronous and may finish after the view was destroyed; the result
                // is then dropped.
                if (getView() != null) {
                    getNavView().setBlockInfos(blockInfos);
                    getNavView().setupViews();
                }
            }
        });
    }
}
