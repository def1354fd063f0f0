package com.prirero.android.appscripts.core.context.cache;

import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.appscripts.rhino.AsConsole;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.utils.PrireRoLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Api for retrieving cache instances
 * 
 */
public class AsCaches extends JsAwareObject {

    private static final long serialVersionUID = 4355867519054317539L;

    private static final String TAG = AsCache.class.getSimpleName();
    
    /**
     * One adapter per cache type, shared by every caller. Access happens only inside the
     * synchronized getCache.
     */
    private final HashMap<CacheFileHelper.CacheType, JsObjectAdapter<AsCache>> caches = new HashMap<>();
    
    /**
     * Gets the data disk cache instead of the former media cache.
     * 
     * @return data disk cache
     * @deprecated See {@link #getData()}
     */
    @Deprecated
    public JsObjectAdapter<AsCache> getMedia() throws IllegalAccessException,
            InvocationTargetException, InstantiationException {
        // This is logged under the console tag so the warning shows up in script output. The
        // instance returned is the same one getData returns.
        PrireRoLog.e(AsConsole.TAG, "Media cache is deprecated. Data cache is used instead");
        return getData();
    }
    
    /**
     * Gets data disk cache, created once per cache type.
     * 
     * @return data disk cache
     */
    @SuppressWarnings("unused")
    public JsObjectAdapter<AsCache> getData() throws IllegalAccessException,
            InvocationTargetException, InstantiationException {
        return getCache(CacheFileHelper.CacheType.DATA);
    }

    /**
     * Gets the data disk cache instead of the former permanent cache.
     * 
     * @return data disk cache
     * @deprecated See {@link #getData()}
     */
    @Deprecated
    public JsObjectAdapter<AsCache> getPermanent() throws IllegalAccessException,
            InvocationTargetException, InstantiationException {
        // Same as getMedia: the warning is logged under the console tag, and the shared data cache
        // instance is returned.
        PrireRoLog.e(AsConsole.TAG, "Permanent cache is deprecated. Data cache is used instead");
        return getData();
    }
    
    /**
     * Synchronized so that two first calls for the same type cannot create two AsCache instances.
     * initialize runs before put, so the map never holds an uninitialized cache.
     */
    private synchronized JsObjectAdapter<AsCache> getCache(CacheFileHelper.CacheType cacheType) throws IllegalArgumentException, IllegalAccessException, InstantiationException, InvocationTargetException {
        JsObjectAdapter<AsCache> cacheAdapter = caches.get(cacheType);
        if (cacheAdapter == null) {
            cacheAdapter = getJsEngine().newObject(AsCache.class);
            AsCache cache = cacheAdapter.getAdaptee();
            cache.initialize(cacheType);
            caches.put(cacheType, cacheAdapter);
        }
        return cacheAdapter;
    }
    
    public boolean testJsIntegration() {
        return false;
    }
}
