package com.prirero.android.functions;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.prirero.android.PrireRoApplication;

import java.io.File;

import io.reactivecache2.Provider;
import io.reactivex.Single;

/**
 * Downloads a URI into a cache, with an optional loading screen, and reports the result to its params.
 */
public final class CacheFileHelper {
    private static final String TAG = CacheFileHelper.class.getSimpleName();

    private CacheFileHelper() {}

    /**
     * Caches the params' URI through the provider: onSuccess with the content (and whether the loading screen was
     * still up), onUpdate when a newer copy arrives, onFail on error.
     */
    public static void cache(CacheParams<Single<String>> cacheParams, Provider<String> cacheProvider) {
        throw new UnsupportedOperationException();
    }

    /**
     * The kinds of cache, each a directory under the app's cache directory.
     */
    public enum CacheType {
        DATA("data");

        private final String directoryName;
        private DiskCache diskCache;

        CacheType(String directoryName) {
            this.directoryName = directoryName;
        }

        public synchronized DiskCache getDiskCache() {
            if (diskCache == null) {
                diskCache = new UnlimitedDiskCache(new File(PrireRoApplication.getInstance().getCacheDir(), directoryName));
            }
            return diskCache;
        }
    }

    /**
     * What to cache, and where the outcome goes.
     */
    public interface CacheParams<T> {
        String getUriToCache();

        boolean getShowLoadingIndicator();

        String getLoadingTitle();

        void onSuccess(T src, boolean uiIsActive);

        void onFail(Throwable throwable, boolean loadingFragmentIsActive);

        void onUpdate(T src);
    }
}
