/*
 * Wraps a new AsInternationalization as a Rhino host object that has no members of its own and
 * whose script-side constructor does nothing.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsInternationalization
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsInternationalization to Rhino scripts.
 */
class RhinoAsInternationalization : AsScriptableObject<AsInternationalization>() {

    override fun createAdaptee() = AsInternationalization()

    override fun jsConstructor() {}
}
