package com.prirero.android.helpers;

import com.prirero.android.fragments.LoadingFragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Keeps one loading-status dispatcher per set of document ids being replicated once, so calls for
 * the same set share one replication.
 *
 * @param <T> the loading UI the dispatcher reports to
 */
public class OneTimeReplicationTracker<T> {
    private static final OneTimeReplicationTracker<LoadingFragment> fragmentBasedReplicationTracker = new OneTimeReplicationTracker<>();

    private final Map<HashSet<String>, UrlCacher.LoadingStatusDispatcher<T>> dispatchers = new HashMap<>();

    public static OneTimeReplicationTracker<LoadingFragment> getFragmentBasedReplicationTracker() {
        return fragmentBasedReplicationTracker;
    }

    /**
     * @return true if a dispatcher is tracked for exactly these ids
     */
    public synchronized boolean isLoadingDispatcherExists(HashSet<String> docIds) {
        return dispatchers.containsKey(docIds);
    }

    /**
     * @return the dispatcher tracked for these ids, with {@code loadingUi} added to it; a new one if none is tracked
     */
    public synchronized UrlCacher.LoadingStatusDispatcher<T> getLoadingDispatcher(HashSet<String> docIds, T loadingUi) {
        UrlCacher.LoadingStatusDispatcher<T> dispatcher = dispatchers.get(docIds);
        if (dispatcher == null) {
            dispatcher = new UrlCacher.LoadingStatusDispatcher<>(loadingUi);
            dispatchers.put(new HashSet<>(docIds), dispatcher);
        } else {
            dispatcher.addLoadingUi(loadingUi);
        }
        return dispatcher;
    }

    public synchronized void removeDispatcher(HashSet<String> docIds) {
        dispatchers.remove(docIds);
    }
}
