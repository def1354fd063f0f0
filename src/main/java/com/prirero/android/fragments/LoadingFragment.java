package com.prirero.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;

/**
 * A loading screen with a title, shown on top while the app waits (e.g. for a one-time
 * replication).
 */
public class LoadingFragment extends Fragment implements PrireRoActivity.OnBackPressedListener {

    private static final String ARG_CANCELLABLE = "LoadingFragment#cancellable";
    private static final String ARG_TITLE = "LoadingFragment#title";

    private volatile boolean cancelled;
    private volatile boolean completed;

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
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Clickable, so touches don't reach the screen below while it waits.
        root.setClickable(true);
        root.setBackgroundColor(Color.WHITE);
        root.addView(new ProgressBar(inflater.getContext()));
        String title = getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
        if (title != null) {
            TextView titleView = new TextView(inflater.getContext());
            titleView.setText(TrHelper.getInstance().find(title));
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (completed) {
            remove();
        } else if (getActivity() instanceof PrireRoActivity) {
            ((PrireRoActivity) getActivity()).registerBackPressedListener(this);
        }
    }

    @Override
    public void onStop() {
        if (getActivity() instanceof PrireRoActivity) {
            ((PrireRoActivity) getActivity()).unregisterBackPressedListener(this);
        }
        super.onStop();
    }

    /**
     * Back cancels the wait when it is cancellable.
     */
    @Override
    public boolean onBackPressed() {
        if (getArguments() == null || !getArguments().getBoolean(ARG_CANCELLABLE)) {
            return false;
        }
        cancelled = true;
        remove();
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The wait is over: removes the screen (from any thread).
     *
     * @return true when the user had not cancelled it
     */
    public boolean complete() {
        completed = true;
        AppHelper.runOnUiThread(this::remove);
        return !cancelled;
    }

    private void remove() {
        if (isAdded() && getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
