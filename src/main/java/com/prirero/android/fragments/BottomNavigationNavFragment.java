package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The event home: a bottom navigation over the active event's top-level navs, opening the chosen
 * one. It answers the local broadcast "BottomNavigationNavFragment#navEvent".
 */
public class BottomNavigationNavFragment extends CoreFragment {

    /**
     * The ids of the navs opened from the bottom navigation, the latest last.
     */
    public static final List<String> navBackstack = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException();
    }
}
