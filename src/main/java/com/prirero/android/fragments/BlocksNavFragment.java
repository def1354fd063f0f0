package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.models.block.BlockCreator;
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
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onReloadTriggered() {
        throw new UnsupportedOperationException();
    }
}
