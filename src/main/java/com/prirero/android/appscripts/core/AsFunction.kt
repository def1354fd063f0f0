/*
 * Common callable shape for script functions; Empty always returns null.
 */
package com.prirero.android.appscripts.core

interface AsFunction {

    object Empty : AsFunction {
        override fun call(vararg params: Any): Any? = null
    }

    fun call(vararg params: Any): Any?
}
