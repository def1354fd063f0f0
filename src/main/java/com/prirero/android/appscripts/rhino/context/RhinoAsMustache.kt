/*
 * Wraps a new AsMustache as a Rhino host object with no members of its own and an empty
 * script-side constructor.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsMustache
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsMustache to Rhino scripts.
 */
class RhinoAsMustache : AsScriptableObject<AsMustache>() {

    override fun createAdaptee() = AsMustache()

    override fun jsConstructor() {}
}
