package com.prirero.android.helpers;

import com.prirero.android.fragments.LoadingFragment;

import java.util.HashSet;

/**
 * Keeps one loading-status dispatcher per set of document ids being replicated once, so calls for
 * the same set share one replication.
 *
 * @param <T> the loading UI the dispatcher reports to
 */
public class OneTimeReplicationTracker<T> {
    private static final OneTimeReplicationTracker<LoadingFragment> fragmentBasedReplicationTracker = new OneTimeReplicationTracker<>();

    public static OneTimeReplicationTracker<LoadingFragment> getFragmentBasedReplicationTracker() {
        return fragmentBasedReplicationTracker;
    }

    /**
     * @return true if a dispatcher is tracked for exactly these ids
     */
    public boolean isLoadingDispatcherExists(HashSet<String> docIds) {
        throw new UnsupportedOperationException();
    }

    /**
     * @return the dispatcher tracked for these ids, with {@code loadingUi} added to it; a new one if none is tracked
     */
    public UrlCacher.LoadingStatusDispatcher<T> getLoadingDispatcher(HashSet<String> docIds, T loadingUi) {
        throw new UnsupportedOperationException();
    }

    public void removeDispatcher(HashSet<String> docIds) {
        throw new UnsupportedOperationException();
    }
}
