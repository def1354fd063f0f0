package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsApp
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsApp to Rhino scripts.
 */
class RhinoAsApp : AsScriptableObject<AsApp>() {

    override fun createAdaptee() = AsApp()

    override fun jsConstructor() {}
}
