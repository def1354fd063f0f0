/*
 * Base for Rhino scriptable objects that stand for an engine-independent JsObject, building that
 * adaptee once during construction. Subclasses supply the adaptee and a jsConstructor, and turn
 * Rhino callbacks into AsFunction through the engine, which binds them to the executor's context
 * and scope.
 */
package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.helpers.getClassGenericArgument
import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject

abstract class AsScriptableObject<T : JsObject> : ScriptableObject(), JsObjectAdapter<T> {

    /**
     * the adaptee of this js object adapter
     */
    final override val adaptee: T

    private val jsEngine: RhinoJsEngine
        get() = RhinoJsEngine

    /**
     * No lazy loading: the adaptee is created during construction.
     */
    init {
        this.adaptee = createAdaptee()
    }

    /**
     * Rhino uses this as the script-visible class name, taken from the runtime subclass.
     */
    override fun getClassName(): String {
        return this.javaClass.simpleName
    }

    /**
     * Called from this class's constructor, before subclass initialisation.
     */
    protected abstract fun createAdaptee(): T

    @Throws(IllegalAccessException::class, InstantiationException::class)
    private fun createAdapteeReflectionBased(): T {
        val genericTParamClazz = getClassGenericArgument<T>(this)
        return genericTParamClazz.newInstance()
    }

    abstract fun jsConstructor()

    protected fun toAsFunction(callBackFunction: Function?): AsFunction {
        return jsEngine.toAsFunction(callBackFunction)
    }

    /**
     * The extension and the member above both compile to toAsFunction(Function), so the JVM name
     * is changed to avoid a clash.
     */
    @JvmName("functionToAsFunction")
    protected fun Function?.toAsFunction(): AsFunction = jsEngine.toAsFunction(this)

    companion object {

        private val serialVersionUID = -62713799962997448L
    }
}
