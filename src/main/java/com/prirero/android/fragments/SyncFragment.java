package com.prirero.android.fragments;

import android.support.v4.app.Fragment;

import com.prirero.android.models.ActivationPlus;
import com.prirero.android.models.PrireRoEvent;

/**
 * Activates an event at the server, pulls its database and makes it the active event (tag "sync").
 */
public class SyncFragment extends Fragment {

    public static void startSyncFragmentWithActCode(String actcode, boolean fromAppScript) {
        throw new UnsupportedOperationException();
    }

    public static void startSyncFragmentWithPendingEvent(PrireRoEvent event) {
        throw new UnsupportedOperationException();
    }

    public static SyncFragment newInstanceWithActivationPlus(String actcode, ActivationPlus activationPlus) {
        throw new UnsupportedOperationException();
    }
}
