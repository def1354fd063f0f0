/*
 * Holds lazily built ReactiveCache stores. Scripts keeps one in "rx_cache_scripts" under the app's
 * files directory and hands out providers keyed by string, as CacheFileFunction does with keys
 * made from URLs.
 */
package com.prirero.android.functions;

import com.prirero.android.PrireRoApplication;

import java.io.File;

import io.reactivecache2.Provider;
import io.reactivecache2.ReactiveCache;

/**
 * The app's ReactiveCache stores.
 */
public final class RxCache {
    private static final String TAG = RxCache.class.getSimpleName();

    private RxCache() {}

    /**
     * The key/value store of app scripts (ctx.event.caches), in the app's files directory.
     */
    public static final class Scripts {
        private static final String DIRECTORY_NAME = "rx_cache_scripts";

        private static ReactiveCache reactiveCache;

        private Scripts() {}

        public static <T> Provider<T> getCacheProvider(String key) {
            // The type parameter is chosen by the caller and is not checked against what was
            // stored under the key.
            return getReactiveCache().<T>provider().withKey(key);
        }

        /**
         * Synchronized so racing first calls build only one ReactiveCache, which later calls
         * reuse.
         */
        private static synchronized ReactiveCache getReactiveCache() {
            if (reactiveCache == null) {
                File directory = new File(PrireRoApplication.getInstance().getFilesDir(), DIRECTORY_NAME);
                reactiveCache = new ReactiveCache.Builder().using(directory);
            }
            return reactiveCache;
        }
    }
}
