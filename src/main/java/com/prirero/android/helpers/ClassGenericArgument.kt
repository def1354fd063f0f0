package com.prirero.android.helpers

import java.lang.reflect.ParameterizedType

/**
 * The first type argument of the generic superclass of [clazz] (the nearest generic one up the hierarchy),
 * e.g. RhinoAsEvent gives AsEvent.
 */
fun getClassGenericArgument(clazz: Class<*>): Class<*> {
    var type = clazz.genericSuperclass
    while (type !is ParameterizedType) {
        type = (type as? Class<*>)?.genericSuperclass
            ?: throw IllegalArgumentException("$clazz has no generic superclass")
    }
    val argument = type.actualTypeArguments[0]
    return (if (argument is ParameterizedType) argument.rawType else argument) as Class<*>
}

/**
 * The first type argument of the generic superclass of [obj]'s class.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getClassGenericArgument(obj: Any): Class<T> {
    return getClassGenericArgument(obj.javaClass) as Class<T>
}
