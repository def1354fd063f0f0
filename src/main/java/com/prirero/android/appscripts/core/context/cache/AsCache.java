/*
 * Exposes a key-value cache to scripts, backed by the RxCache script providers. cacheUri builds a
 * JsCacheParams from the script's map and hands it, with a provider keyed by a key derived from
 * the URI, to CacheFileHelper on an app-script worker. CacheFileHelper then reports through the
 * params' onSuccess, onFail and onUpdate, which forward to the script callbacks. get wraps a key
 * in a lazily read RxCacheResult, put writes or evicts on a worker and reports only an error, and
 * remove evicts synchronously. AsCaches creates one instance per cache type and calls initialize
 * right after construction.
 */
package com.prirero.android.appscripts.core.context.cache;

import android.support.annotation.NonNull;

import com.google.common.base.Verify;
import com.google.common.collect.ImmutableMap;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsPendingFunction;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.appscripts.core.context.cache.cacheresult.CacheResult;
import com.prirero.android.appscripts.core.context.cache.cacheresult.RxCacheResult;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.functions.RxCache;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.concurrent.VoidCallable;

import io.reactivecache2.Provider;
import io.reactivex.Single;

import java.util.Map;

import java8.util.function.Supplier;

public class AsCache extends JsAwareObject {
    
    private static final long serialVersionUID = 8776402931262493500L;

    private static final String TAG = AsCache.class.getSimpleName();
    
    /**
     * Disk cache of the type given to initialize; it stays null until initialize runs.
     */
    private DiskCache diskCache;
    
    public void initialize(CacheFileHelper.CacheType cacheType) {
        this.diskCache = cacheType.getDiskCache();
    }

    
    @SuppressWarnings("unused")
    public void cacheUri(Map cacheParams, @NonNull AsFunction callBack, @NonNull AsFunction onUpdateCallBack) {
        AsPendingFunction cacheCallBack = toPendingFunction(callBack);
        AsPendingFunction fileUpdatedCallBack = toPendingFunction(onUpdateCallBack);
        // Everything here runs on a worker, including parsing the parameters. A RuntimeException
        // from parsing (such as a null map) or from starting the caching goes to callBack as its
        // error instead of escaping the worker.
        VoidCallable uriCacher = () -> {
            try {    
                JsCacheParams jsCacheParams = new JsCacheParams(cacheParams, cacheCallBack, fileUpdatedCallBack);

                // The provider is looked up by the key derived from the URI rather than by the URI
                // itself.
                String cacheKey = UrlCacher.urlToCacheKey(jsCacheParams.getUriToCache());
                Provider<String> cacheProvider = RxCache.Scripts.getCacheProvider(cacheKey);
                CacheFileHelper.cache(jsCacheParams, cacheProvider);
                
            } catch (RuntimeException e) {
                PrireRoLog.e(TAG, "Unable to cacheUri: ", e);
                cacheCallBack.trigger(e);
            }
        };
        executeAppScriptsWorkers(uriCacher);
    }

    public CacheResult get(String cacheKey) {
        return RxCacheResult.from(cacheKey);
    }

    @SuppressWarnings("unused")
    public void put(String cacheKey, Object dataToCache, @NonNull AsFunction callBackFunction) {
        // Passing null data removes the entry; callBackFunction then gets an error only when the
        // removal fails.
        if (dataToCache != null) {
            // Runs on a worker, and its returned array is handed to callBackFunction; a null error
            // means the write succeeded.
            Supplier<Object[]> keyValueCacher = () -> {
                Provider<Object> cacheProvider = RxCache.Scripts.getCacheProvider(cacheKey);
                // replace() overwrites any value already stored under the key.
                Single<Object> writeCacheSingle = Single.just(dataToCache).compose(cacheProvider.replace());
                Map<String, String> error = null;
                try {
                    // Blocks the worker until the write finishes, so the callback fires only after
                    // the value is stored or the write has failed.
                    writeCacheSingle.blockingGet();
                } catch (Exception e) {
                    error = toErrorMap(e);
                }
                return toArray(error);
            };
            executeAppScriptsWorkers(keyValueCacher, callBackFunction);
        } else {
            // Removal calls remove() inside the worker, so its blocking evict does not run on the
            // calling thread.
            executeAppScriptsWorkers(() -> toArray(remove(cacheKey) ? null : toErrorMap("Unable to remove " + cacheKey)),
                    callBackFunction);
        }
    }
    
    @SuppressWarnings("unused")
    public boolean remove(String cacheKey) {
        // Blocks the calling thread until eviction ends; a non-null Throwable from blockingGet
        // means the eviction failed.
        Throwable evictError = RxCache.Scripts.getCacheProvider(cacheKey)
                .evict()
                .blockingGet();
        return evictError == null;
    }
    
    /**
     * Container for parametres, passed from Js cacheUri()
     */
    public static class JsCacheParams implements CacheFileHelper.CacheParams<Single<String>> {
        /**
         * Keys read from the map a script passes to cacheUri.
         */
        private static final String URI_TO_CACHE = "uri";
        private static final String SHOW_LOADING_SCREEN_KEY = "show_loading_screen";
        private static final String LOADING_TITLE_KEY = "loading_title";

        /**
         * Keys of the map handed back to the script callbacks.
         */
        private static final String CACHE_RESULT = "cacheResult";
        private static final String COMPLETED_WITH_LOADING_UI = "completedWithLoadingUi";

        private final AsPendingFunction onFileCallBack;
        private final AsPendingFunction fileUpdatedCallBack;
        private final String uriToCache;
        private boolean showLoadingIndicator;
        private String loadingTitle;
        
        @SuppressWarnings("unused")
        public JsCacheParams(Map cacheParams, AsPendingFunction onFileCallBack, AsPendingFunction fileUpdatedCallBack)
                throws RuntimeException {
            // A null map fails here with a VerifyException, which cacheUri catches as a
            // RuntimeException and reports to the script.
            Verify.verifyNotNull(cacheParams);
            this.uriToCache = CouchTyper.toString(cacheParams.get(URI_TO_CACHE));
            this.onFileCallBack = onFileCallBack;
            this.fileUpdatedCallBack = fileUpdatedCallBack;
            
            // The loading flag and title are optional. An unreadable value is logged, and the
            // field keeps its default of false or null.
            try {
                showLoadingIndicator = CouchTyper.toBoolean(cacheParams.get(SHOW_LOADING_SCREEN_KEY));
            } catch (RuntimeException e) {
                PrireRoLog.e(TAG, "Unable to read "+SHOW_LOADING_SCREEN_KEY, e);
            }
            
            try {
                loadingTitle = CouchTyper.toString(cacheParams.get(LOADING_TITLE_KEY));
            } catch (RuntimeException e) {
                PrireRoLog.e(TAG, "Unable to read "+LOADING_TITLE_KEY, e);
            }
            
        }

        @Override
        public String getUriToCache() {
            return uriToCache;
        }

        @Override
        public boolean getShowLoadingIndicator() {
            return showLoadingIndicator;
        }

        @Override
        public String getLoadingTitle() {
            return loadingTitle;
        }
        
        @Override
        public void onSuccess(Single<String> cacheSource, boolean uiIsActive) {
            // Passes a null error and a map holding two entries: a result that reads lazily from
            // cacheSource with the URI as its debug key, and whether the loading UI was active.
            onFileCallBack.trigger(null, ImmutableMap.of(CACHE_RESULT, RxCacheResult.from(cacheSource, uriToCache), COMPLETED_WITH_LOADING_UI, uiIsActive));
        }

        @Override
        public void onFail(Throwable t, boolean loadingFragmentIsActive) {
            // Only the error reaches the script; the loading-fragment flag is not passed on.
            onFileCallBack.trigger(t);
        }

        @Override
        public void onUpdate(Single<String> cacheSource) {
            // Updates go to the separate update callback, with the same lazy result but no UI
            // flag.
            fileUpdatedCallBack.trigger(null, ImmutableMap.of(CACHE_RESULT, RxCacheResult.from(cacheSource, uriToCache)));
        }
    }
}
