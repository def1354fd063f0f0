/*
 * Downloads the "uri" parameter into the script cache store and runs the function's Success or
 * Fail nav events by the outcome. It gives CacheFileHelper a CacheParams whose getters read the
 * parameters and whose callbacks fire the events. The provider comes from RxCache.Scripts, keyed
 * by UrlCacher.urlToCacheKey(uri), so a later call for the same URL finds the stored copy.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.functions.CacheFileHelper.CacheParams;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import java.util.Map;

import io.reactivex.Single;

/**
 * Handles prirero://cachefile: downloads a URL into the file cache.
 */
public class CacheFileFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        Map<String, Object> params = getParameters();
        String uri = CouchTyper.toString(params.get("uri"));
        CacheFileHelper.cache(new CacheParams<Single<String>>() {
            @Override
            public String getUriToCache() {
                return uri;
            }

            @Override
            public boolean getShowLoadingIndicator() {
                return CouchTyper.toBoolean(params.get("show_loading_screen"));
            }

            @Override
            public String getLoadingTitle() {
                return CouchTyper.toString(params.get("loading_title"), null);
            }

            @Override
            public void onSuccess(Single<String> src, boolean uiIsActive) {
                // When a cached copy exists, CacheFileHelper calls this at once with true, so
                // Success events run before the refresh download finishes.
                if (uiIsActive) {
                    NavEventsUtils.runEvents(getNavEvents(), NavEvent.NavEventType.Success, new RenderValues());
                }
            }

            @Override
            public void onFail(Throwable throwable, boolean loadingFragmentIsActive) {
                PrireRoLog.w(TAG, "prirero://cachefile failed: " + uri, throwable);
                // Fail events run only when the flag is true, while the warning is logged either
                // way. CacheFileHelper calls onFail only when nothing was cached.
                if (loadingFragmentIsActive) {
                    NavEventsUtils.runEvents(getNavEvents(), NavEvent.NavEventType.Fail, new RenderValues());
                }
            }

            // A newer copy replacing the cached one fires no events, because Success already ran
            // for the older copy.
            @Override
            public void onUpdate(Single<String> src) {
                //do nothing
            }
        }, RxCache.Scripts.getCacheProvider(UrlCacher.urlToCacheKey(uri)));
    }
}
