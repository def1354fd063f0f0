/*
 * Wraps AsDevice as a Rhino host object with no members of its own and an empty script-side
 * constructor.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsDevice
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsDevice to Rhino scripts.
 */
class RhinoAsDevice : AsScriptableObject<AsDevice>() {

    override fun createAdaptee() = AsDevice()

    override fun jsConstructor() {}
}
