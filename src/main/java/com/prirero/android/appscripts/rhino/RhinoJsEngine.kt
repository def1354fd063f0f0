/*
 * Rhino implementation of the engine, kept as a single object whose context and scope come from
 * the RhinoAsExecutor singleton. It converts Java values to script values, wraps Rhino functions
 * as AsFunction, and creates script adapters for core JsObject classes by deriving the adapter
 * class name.
 */
package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.utils.AsObjectFactory
import com.prirero.android.helpers.getClassGenericArgument
import java.lang.reflect.InvocationTargetException
import java8.util.J8Arrays
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

object RhinoJsEngine : JsEngine<Function>() {

    private val undefined_string = "undefined"

    override fun getUndefined(): Any {
        return Undefined.instance
    }

    override fun isUndefined(objToCheck: Any?): Boolean {
        // The literal string "undefined" is treated the same as Rhino's undefined value.
        return objToCheck == undefined_string || Undefined.isUndefined(objToCheck)
    }

    override fun toAsFunction(jsFunct: Function?): AsFunction {
        // Context and scope are taken now and kept by the returned function.
        val context = asExecutor.context
        val scope = asExecutor.scope
        return toAsFunction(jsFunct, context, scope)
    }

    fun toAsFunction(jsFunct: Function?, initialContext: Context, initialScope: ScriptableObject): AsFunction {
        return RhinoAsFunction(jsFunct, initialContext, initialScope)
    }

    override fun wrapToJs(vararg javaObjectsToWrap: Any): Array<Any> {
        // Each value is converted in order against the executor's scope, so the result has the
        // same length as the input.
        return J8Arrays.stream(javaObjectsToWrap).map { `object` ->
            Context.javaToJS(`object`, asExecutor.scope as Scriptable)
        }.toArray()
    }

    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun <J : JsObject> newObject(asClass: Class<J>): JsObjectAdapter<J> {
        val asLogicClassName = asClass.canonicalName
        // For example com.x.core.AsItem becomes com.x.rhino.RhinoAsItem; every occurrence of each
        // pattern in the name is replaced.
        val rhinoAdapterClassName = asLogicClassName.replace(".core.", ".rhino.", false).replace(".As", ".RhinoAs", false)
        // Throws ClassNotFoundException when no adapter with the derived name exists.
        val adapterClass = Class.forName(rhinoAdapterClassName)

        validateAdapterClass(adapterClass, asClass)

        return AsObjectFactory.newObject<AsScriptableObject<J>>(adapterClass as Class<AsScriptableObject<J>>)
    }

    private fun <J : JsObject> validateAdapterClass(adapterClass: Class<*>, asClass: Class<J>) {
        // Rejects classes that are not AsScriptableObject subclasses, then requires the type
        // argument found by getClassGenericArgument to equal the requested class.
        if (!AsScriptableObject::class.java.isAssignableFrom(adapterClass)) {
            throw IllegalStateException(adapterClass.toString() + " adapting " + asClass + " must extends AsScriptableObject")
        } else if (asClass != getClassGenericArgument(adapterClass)) {
            throw IllegalStateException(adapterClass.toString() + " is not adapting " + asClass + ", but " + adapterClass)
        }
    }

    override val asExecutor: RhinoAsExecutor
        get() = RhinoAsExecutor.getInstance()
}
