/*
 * Wraps AsAppInvitations as a Rhino host object with no properties or functions of its own and an
 * empty script-side constructor.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsAppInvitations
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsAppInvitations to Rhino scripts.
 */
class RhinoAsAppInvitations : AsScriptableObject<AsAppInvitations>() {

    override fun createAdaptee() = AsAppInvitations()

    override fun jsConstructor() {}
}
