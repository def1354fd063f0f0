package com.prirero.android.helpers;

import com.google.common.hash.Hashing;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.functions.CacheFileHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

/**
 * Keeps downloaded URLs in a file cache, and lets a loading UI follow (and cancel) a download.
 */
public final class UrlCacher {
    private static final String TAG = UrlCacher.class.getSimpleName();

    private UrlCacher() {}

    /**
     * The cached file of the URL, downloaded first when it is not cached yet.
     */
    public static File getCachedFile(String url) throws IOException {
        DiskCache diskCache = CacheFileHelper.CacheType.DATA.getDiskCache();
        File cached = diskCache.get(url);
        if (cached == null || !cached.exists()) {
            try (Response response = new RemoteUrlLoader(url).get()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                diskCache.save(url, response.body().byteStream(), null);
            }
            cached = diskCache.get(url);
        }
        return cached;
    }

    /**
     * The cache key of a URL: the SHA-1 of its text, in hex.
     */
    public static String urlToCacheKey(String url) {
        return Hashing.sha1().hashString(url, StandardCharsets.UTF_8).toString();
    }

    /**
     * Links a piece of work to the loading UI (T) shown while it runs: the work asks whether the user cancelled,
     * and says when it is done.
     */
    public static class LoadingStatusDispatcher<T> {
        private static final LoadingStatusDispatcher<Object> EMPTY = new LoadingStatusDispatcher<Object>(null) {
            @Override
            public boolean onLoadingComplete() {
                return true;
            }

            @Override
            public boolean isCancellationRequested() {
                return false;
            }
        };

        protected final List<T> loadingUis = new CopyOnWriteArrayList<>();

        public LoadingStatusDispatcher(T loadingUi) {
            addLoadingUi(loadingUi);
        }

        public void addLoadingUi(T loadingUi) {
            if (loadingUi != null) {
                loadingUis.add(loadingUi);
            }
        }

        /**
         * A dispatcher without a loading UI: never cancelled, and its completion always counts.
         */
        @SuppressWarnings("unchecked")
        public static <T> LoadingStatusDispatcher<T> getEmpty() {
            return (LoadingStatusDispatcher<T>) EMPTY;
        }

        /**
         * Ends the loading UI; true when it was still active (the user did not leave or cancel it).
         */
        public boolean onLoadingComplete() {
            boolean active = false;
            for (T loadingUi : loadingUis) {
                active |= loadingUi instanceof LoadingFragment && ((LoadingFragment) loadingUi).complete();
            }
            return active;
        }

        /**
         * True when the user cancelled every loading UI.
         */
        public boolean isCancellationRequested() {
            for (T loadingUi : loadingUis) {
                if (!(loadingUi instanceof LoadingFragment) || !((LoadingFragment) loadingUi).isCancelled()) {
                    return false;
                }
            }
            return !loadingUis.isEmpty();
        }
    }
}
