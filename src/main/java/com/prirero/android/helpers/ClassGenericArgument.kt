package com.prirero.android.helpers

/**
 * The first type argument of the generic superclass of [clazz], e.g. RhinoAsEvent gives AsEvent.
 */
fun getClassGenericArgument(clazz: Class<*>): Class<*> {
    throw UnsupportedOperationException()
}

/**
 * The first type argument of the generic superclass of [obj]'s class.
 */
fun <T> getClassGenericArgument(obj: Any): Class<T> {
    throw UnsupportedOperationException()
}
