/*
 * Serves a URL's text from a ReactiveCache provider and refreshes it over the network. cache reads
 * the stored copy first: a non-empty copy is reported through onSuccess at once, otherwise an
 * optional LoadingFragment is added. The download then runs on the io scheduler and replaces the
 * stored value. It reports onSuccess or onFail when there was no copy, or onUpdate when the copy
 * changed. CacheType lazily creates one disk cache directory per constant under the app cache
 * directory.
 */
package com.prirero.android.functions;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.IOException;

import io.reactivecache2.Provider;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;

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
        // A read error counts as no copy because it becomes "", so an empty stored text is treated
        // the same as nothing stored. blockingGet makes this first read block the caller.
        String cached = cacheProvider.read().onErrorReturnItem("").blockingGet();
        UrlCacher.LoadingStatusDispatcher<LoadingFragment> dispatcher = UrlCacher.LoadingStatusDispatcher.getEmpty();
        // With a copy, the caller gets success right away with uiIsActive true, since no loading
        // screen was shown.
        if (!cached.isEmpty()) {
            cacheParams.onSuccess(cacheProvider.read(), true);
        } else if (cacheParams.getShowLoadingIndicator()) {
            LoadingFragment loadingFragment = LoadingFragment.newInstance(true, cacheParams.getLoadingTitle());
            FragmentHelper.addLoadingFragment(loadingFragment);
            dispatcher = new UrlCacher.LoadingStatusDispatcher<>(loadingFragment);
        }
        // Copied into a final local so the subscriber lambdas can capture it.
        UrlCacher.LoadingStatusDispatcher<LoadingFragment> loadingDispatcher = dispatcher;
        // No observeOn is applied, so the callbacks below run on the io scheduler thread, not the
        // UI thread.
        Single.fromCallable(() -> download(cacheParams.getUriToCache()))
                .compose(cacheProvider.replace())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        content -> {
                            // Picks the callback. With no earlier copy, onSuccess gets what the
                            // dispatcher's onLoadingComplete returns. An earlier copy that differs
                            // gives onUpdate, and an identical one gives nothing; e.g. cached "a"
                            // and downloaded "b" lead to onUpdate only.
                            if (cached.isEmpty()) {
                                cacheParams.onSuccess(cacheProvider.read(), loadingDispatcher.onLoadingComplete());
                            } else if (!cached.equals(content)) {
                                cacheParams.onUpdate(cacheProvider.read());
                            }
                        },
                        throwable -> {
                            PrireRoLog.w(TAG, "Unable to cache " + cacheParams.getUriToCache(), throwable);
                            // When a copy was already served, a failed refresh is only logged.
                            if (cached.isEmpty()) {
                                cacheParams.onFail(throwable, loadingDispatcher.onLoadingComplete());
                            }
                        });
    }

    private static String download(String uri) throws IOException {
        // try-with-resources closes the response. A non-2xx status throws, e.g. 404 gives "HTTP
        // 404 for <uri>", which reaches the error branch of cache.
        try (Response response = new RemoteUrlLoader(uri).get()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + uri);
            }
            return response.body().string();
        }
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

        /**
         * Synchronized so concurrent first calls create only one UnlimitedDiskCache per constant,
         * rooted at the app cache directory plus directoryName.
         */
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

        /**
         * uiIsActive is true for an immediate cache hit; after a download it is the value the
         * loading dispatcher returns when loading completes.
         */
        void onSuccess(T src, boolean uiIsActive);

        void onFail(Throwable throwable, boolean loadingFragmentIsActive);

        void onUpdate(T src);
    }
}
