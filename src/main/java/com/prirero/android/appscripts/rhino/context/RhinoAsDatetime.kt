/*
 * Wraps a new AsDatetime as a Rhino host object with no members of its own and an empty
 * script-side constructor.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsDatetime
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsDatetime to Rhino scripts.
 */
class RhinoAsDatetime : AsScriptableObject<AsDatetime>() {

    override fun createAdaptee() = AsDatetime()

    override fun jsConstructor() {}
}
