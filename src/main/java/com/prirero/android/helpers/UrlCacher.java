package com.prirero.android.helpers;

import com.google.common.hash.Hashing;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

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
        throw new UnsupportedOperationException();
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

        protected final T loadingUi;

        public LoadingStatusDispatcher(T loadingUi) {
            this.loadingUi = loadingUi;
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
            throw new UnsupportedOperationException();
        }

        public boolean isCancellationRequested() {
            throw new UnsupportedOperationException();
        }
    }
}
