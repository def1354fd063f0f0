/*
 * Exposes AsAlertDialog to Rhino scripts as an object with show and dismiss functions, each of
 * which forwards directly to the adaptee without arguments.
 */
package com.prirero.android.appscripts.rhino.context.ui

import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.annotations.JSFunction

/**
 * Exposes AsAlertDialog to Rhino scripts.
 */
class RhinoAsAlertDialog : AsScriptableObject<AsAlertDialog>() {

    override fun createAdaptee() = AsAlertDialog()

    override fun jsConstructor() {}

    @JSFunction
    fun show() = adaptee.show()

    @JSFunction
    fun dismiss() = adaptee.dismiss()
}
