package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A loading screen with a title, shown on top while the app waits (e.g. for a one-time
 * replication).
 */
public class LoadingFragment extends Fragment {

    private static final String ARG_CANCELLABLE = "LoadingFragment#cancellable";
    private static final String ARG_TITLE = "LoadingFragment#title";

    /**
     * @param cancellable true when the user may cancel the wait
     * @param title       the text shown, or null
     */
    public static LoadingFragment newInstance(boolean cancellable, String title) {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CANCELLABLE, cancellable);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException();
    }
}
