/*
 * Wraps a new AsLocalNotifications as a Rhino host object with no members of its own and an empty
 * script-side constructor.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsLocalNotifications
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsLocalNotifications to Rhino scripts.
 */
class RhinoAsLocalNotifications : AsScriptableObject<AsLocalNotifications>() {

    override fun createAdaptee() = AsLocalNotifications()

    override fun jsConstructor() {}
}
