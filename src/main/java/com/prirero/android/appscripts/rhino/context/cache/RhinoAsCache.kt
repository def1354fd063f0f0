/*
 * Exposes one cache to Rhino scripts. Each script call goes to a core AsCache adaptee, and script
 * Function callbacks are converted with toAsFunction before they reach it. The cache type is set
 * from Kotlin through initialize.
 */
package com.prirero.android.appscripts.rhino.context.cache

import com.prirero.android.appscripts.core.context.cache.AsCache
import com.prirero.android.appscripts.core.context.cache.cacheresult.CacheResult
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.functions.CacheFileHelper
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsCache : AsScriptableObject<AsCache>() {

    override fun createAdaptee(): AsCache = AsCache()

    override fun jsConstructor() = Unit

    /**
     * This has no JSFunction annotation, so scripts cannot call it; Kotlin code picks the
     * CacheFileHelper cache type here.
     */
    fun initialize(cacheType: CacheFileHelper.CacheType) = adaptee.initialize(cacheType)

    @Suppress("UNCHECKED_CAST")
    @JSFunction
    fun cacheUri(cacheParams: NativeObject?, callBack: Function?, onUpdateCallBack: Function?)
            = adaptee.cacheUri(cacheParams as MutableMap<String, Any?>?,
            callBack.toAsFunction(),
            onUpdateCallBack.toAsFunction())

    @JSFunction
    fun get(cacheKey: String?): CacheResult = adaptee.get(cacheKey)

    @JSFunction
    fun put(cacheKey: String?, dataToCache: Any?, callBackFunction: Function?)
        = adaptee.put(cacheKey, dataToCache, callBackFunction.toAsFunction())

    @JSFunction
    fun remove(cacheKey: String?)
        = adaptee.remove(cacheKey)
}
