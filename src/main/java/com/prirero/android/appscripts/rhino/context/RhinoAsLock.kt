/*
 * Wraps AsLock as a Rhino host object with no members of its own and an empty script-side
 * constructor.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsLock
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsLock to Rhino scripts.
 */
class RhinoAsLock : AsScriptableObject<AsLock>() {

    override fun createAdaptee() = AsLock()

    override fun jsConstructor() {}
}
