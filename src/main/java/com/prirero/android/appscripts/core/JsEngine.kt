/*
 * Hides the script engine behind a generic type F that stands for the engine's own function type,
 * with the single instance reached through getInstance. The helper methods bind an AsFunction to
 * the executor service of the current event loop, which is read when the wrapper is made, not when
 * it later runs.
 */
package com.prirero.android.appscripts.core

import com.prirero.android.appscripts.core.changetracker.AsChangesListenerFunction
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.rhino.RhinoJsEngine
import java.lang.reflect.InvocationTargetException

abstract class JsEngine<F> protected constructor() {

    abstract fun isUndefined(objToCheck: Any?): Boolean

    abstract fun toAsFunction(jsFunct: F?): AsFunction

    abstract fun wrapToJs(vararg javaObjectsToWrap: Any): Array<Any>

    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    abstract fun <J : JsObject> newObject(asClass: Class<J>): JsObjectAdapter<J>

    abstract val asExecutor: AsExecutor

    abstract fun getUndefined(): Any

    fun toPendingFunction(asFunction: AsFunction): AsPendingFunction {
        return AsPendingFunction(asFunction, asExecutor.currentEventLoopExecutorService)
    }

    fun toListenerFunction(asFunction: AsFunction): AsListenerFunction {
        return AsListenerFunction(asFunction, asExecutor.currentEventLoopExecutorService)
    }

    fun toChangesListener(asFunction: AsFunction, name: String): AsChangesListenerFunction {
        return AsChangesListenerFunction(asFunction, name, asExecutor.currentEventLoopExecutorService)
    }

    companion object {

        /**
         * Always returns the Rhino singleton; the unchecked cast widens its Function type argument
         * to Any so callers need no engine-specific types.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun getInstance(): JsEngine<Any> {
            return RhinoJsEngine as JsEngine<Any>
        }
    }
}
