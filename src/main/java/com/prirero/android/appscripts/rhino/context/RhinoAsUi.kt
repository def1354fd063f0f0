/*
 * Exposes UI actions to Rhino scripts by forwarding each script call to a core AsUi adaptee that
 * createAdaptee builds. Script objects come in as NativeObject and are cast to maps for the core.
 * Navigation and dialog results come back from the core and are cast to their Rhino wrapper types.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsUi
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.appscripts.rhino.context.ui.RhinoAsAlertDialog
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import java.io.IOException
import java.lang.reflect.InvocationTargetException

@SuppressWarnings("unused")
class RhinoAsUi : AsScriptableObject<AsUi>() {

    override fun createAdaptee(): AsUi = AsUi()

    override fun jsConstructor() = Unit

    @JSFunction
    fun isNavAdded(navId: String?) = adaptee.isNavAdded(navId)

    @JSFunction
    fun isNavDisplayed(navId: String?) = adaptee.isNavDisplayed(navId)

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getNav(navId: String?): RhinoAsNav? = adaptee.getNav(navId) as RhinoAsNav

    @JSFunction
    @Suppress("UNCHECKED_CAST")
    fun shareText(textToShare: String?, extra: NativeObject?) {
        // NativeObject implements Map, so the cast passes the script's own object through rather
        // than a copy; the generic types are not checked at runtime.
        adaptee.shareText(textToShare, extra as MutableMap<String, Any?>?)
    }

    @JSFunction
    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class)
    fun shareBinary(uriToShare: String?, extra: NativeObject?) {
        adaptee.shareBinary(uriToShare, extra as MutableMap<String, Any?>?)
    }

    @JSFunction
    fun dispatchURL(obj: Any?) {
        adaptee.dispatchURL(obj)
    }

    @Suppress("UNCHECKED_CAST")
    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun alert(dialogData: NativeObject?): RhinoAsAlertDialog? = adaptee.alert(dialogData as MutableMap<String, Any?>?) as RhinoAsAlertDialog

    @JSFunction
    fun presentSystemBrowser(params: Any?) {
        adaptee.presentSystemBrowser(params)
    }
}
