/*
 * Wraps AsNav as a Rhino host object with no members of its own and an empty script-side
 * constructor.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsNav
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsNav to Rhino scripts.
 */
class RhinoAsNav : AsScriptableObject<AsNav>() {

    override fun createAdaptee() = AsNav()

    override fun jsConstructor() {}
}
