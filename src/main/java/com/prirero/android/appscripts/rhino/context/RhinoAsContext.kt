/*
 * Gives scripts a context object whose env, event, app and device properties and request call read
 * from or forward to a core AsContext. The event, app and device getters cast what the core
 * returns to the Rhino wrapper types, so the core must hand back those wrappers when running under
 * Rhino.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsContext
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter
import java.lang.reflect.InvocationTargetException

class RhinoAsContext : AsScriptableObject<AsContext>() {

    override fun createAdaptee() = AsContext()

    override fun jsConstructor() {}

    @get:JSGetter
    val env: String? get() = adaptee.env

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    /**
     * A value of any other type makes this cast throw ClassCastException when the script reads the
     * property.
     */
    val event: RhinoAsEvent get() = adaptee.getEvent() as RhinoAsEvent

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val app: RhinoAsApp get() = adaptee.getApp() as RhinoAsApp

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class,
        InvocationTargetException::class)
    val device: RhinoAsDevice get() = adaptee.getDevice() as RhinoAsDevice

    @JSFunction
    fun request(requestParams: Any?, callBackFunction: Function?) {
        adaptee.request(requestParams, toAsFunction(callBackFunction))
    }
}
