/*
 * Wraps AsNode as a Rhino host object with no members of its own and an empty script-side
 * constructor.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsNode
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsNode to Rhino scripts.
 */
class RhinoAsNode : AsScriptableObject<AsNode>() {

    override fun createAdaptee() = AsNode()

    override fun jsConstructor() {}
}
