/*
 * Wraps AsCrypto as a Rhino host object with no members of its own and an empty script-side
 * constructor.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsCrypto
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsCrypto to Rhino scripts.
 */
class RhinoAsCrypto : AsScriptableObject<AsCrypto>() {

    override fun createAdaptee() = AsCrypto()

    override fun jsConstructor() {}
}
