/*
 * Exposes the engine-independent JsObject that a script-facing wrapper delegates to.
 */
package com.prirero.android.appscripts.core

import com.prirero.android.appscripts.core.context.JsObject

interface JsObjectAdapter<T : JsObject> {

    val adaptee: T
}
