/*
 * Gives Rhino scripts a single object holding named caches. Each getter reads a cache from the
 * core AsCaches adaptee and casts it to RhinoAsCache, so the core must build Rhino cache wrappers.
 */
package com.prirero.android.appscripts.rhino.context.cache

import android.support.annotation.VisibleForTesting
import com.prirero.android.appscripts.core.context.cache.AsCaches
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter
import java.lang.reflect.InvocationTargetException

class RhinoAsCaches : AsScriptableObject<AsCaches>() {

    override fun createAdaptee(): AsCaches = AsCaches()

    override fun jsConstructor() = Unit

    /**
     * JSGetter makes this readable from scripts as a property rather than as a method call.
     */
    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    val data: RhinoAsCache
        get() = adaptee.data as RhinoAsCache

    /**
     * Deprecated with an empty message, though it is still exposed to scripts.
     */
    @get:Deprecated("")
    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    val media: RhinoAsCache
        get() = adaptee.media as RhinoAsCache

    @get:Deprecated("")
    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    val permanent: RhinoAsCache
        get() = adaptee.permanent as RhinoAsCache

    @JSFunction
    @VisibleForTesting
    fun testJsIntegration() = adaptee.testJsIntegration()
}
