package com.prirero.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.PrireRoActivity;

/**
 * Base of the app's fragments: Back presses through PrireRoActivity, the options menu and view
 * inflation; each one's screen is opaque.
 */
public abstract class CoreFragment extends Fragment implements PrireRoActivity.OnBackPressedListener {

    private Menu mMenu;
    private MenuInflater mMenuInflater;
    private boolean mClearMenuPending;

    /**
     * Keeps the options menu for {@link #inflateMenu(int)} and {@link #clearMenu()}. A clear asked
     * for before this call empties the menu here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        mMenuInflater = inflater;
        if (mClearMenuPending) {
            mClearMenuPending = false;
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        mMenu = null;
        super.onDestroyOptionsMenu();
    }

    /**
     * Removes every item of the options menu, those of the activity and other fragments too. Called
     * before {@code super.onCreateOptionsMenu}, it empties the menu that call gets.
     */
    public void clearMenu() {
        if (mMenu != null) {
            mMenu.clear();
        } else {
            mClearMenuPending = true;
        }
    }

    /**
     * Inflates a menu resource into the options menu; call it from onCreateOptionsMenu (after super)
     * or later.
     *
     * @return the options menu
     */
    public Menu inflateMenu(@MenuRes int menuRes) {
        if (mMenu == null) {
            throw new IllegalStateException("No options menu to inflate into yet");
        }
        MenuInflater inflater = mMenuInflater != null ? mMenuInflater : getActivity().getMenuInflater();
        inflater.inflate(menuRes, mMenu);
        return mMenu;
    }

    /**
     * @return the fragment's layout, inflated for {@code container} but not attached to it
     */
    public View inflateFragmentView(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutRes) {
        return inflater.inflate(layoutRes, container, false);
    }

    /**
     * Makes the screen opaque and lets it take the touches on its area: the screens share the activity's container,
     * so an opened nav (or the filter screen) is drawn over the one below, which must neither show through nor get
     * the touches. A background that the view has of its own is kept.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view.getBackground() == null) {
            view.setBackgroundColor(Color.WHITE);
        }
        view.setClickable(true);
    }

    /**
     * Lets {@link #onBackPressed()} see Back presses until the fragment stops.
     */
    public void registerBackPressedListener() {
        PrireRoActivity activity = getPrireRoActivity();
        if (activity != null) {
            activity.registerBackPressedListener(this);
        }
    }

    public void unregisterBackPressedListener() {
        PrireRoActivity activity = getPrireRoActivity();
        if (activity != null) {
            activity.unregisterBackPressedListener(this);
        }
    }

    /**
     * Called on Back while registered.
     *
     * @return true when the press was handled here
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStop() {
        unregisterBackPressedListener();
        super.onStop();
    }

    /**
     * @return the hosting PrireRoActivity, or null when the fragment is not attached to one
     */
    public PrireRoActivity getPrireRoActivity() {
        return getActivity() instanceof PrireRoActivity ? (PrireRoActivity) getActivity() : null;
    }

    /**
     * @return the host's support action bar, or null
     */
    public ActionBar getActionBar() {
        PrireRoActivity activity = getPrireRoActivity();
        return activity != null ? activity.getSupportActionBar() : null;
    }
}
