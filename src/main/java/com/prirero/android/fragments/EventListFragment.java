package com.prirero.android.fragments;

import android.support.v4.app.Fragment;

/**
 * The list of the account's events and invitations (tag "events"). Argument "new_account": the
 * email just signed in.
 */
public class EventListFragment extends Fragment {

    public static void clearCache() {
        throw new UnsupportedOperationException();
    }
}
