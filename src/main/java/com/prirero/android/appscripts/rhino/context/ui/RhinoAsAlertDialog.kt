package com.prirero.android.appscripts.rhino.context.ui

import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import com.prirero.android.appscripts.rhino.AsScriptableObject

/**
 * Exposes AsAlertDialog to Rhino scripts.
 */
class RhinoAsAlertDialog : AsScriptableObject<AsAlertDialog>() {

    override fun createAdaptee() = AsAlertDialog()

    override fun jsConstructor() {}
}
