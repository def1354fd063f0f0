/*
 * Wraps a new AsEventInvitations as a Rhino host object with no members of its own and an empty
 * script-side constructor.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsEventInvitations
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsEventInvitations to Rhino scripts.
 */
class RhinoAsEventInvitations : AsScriptableObject<AsEventInvitations>() {

    override fun createAdaptee() = AsEventInvitations()

    override fun jsConstructor() {}
}
