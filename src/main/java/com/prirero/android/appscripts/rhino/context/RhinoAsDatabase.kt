/*
 * Bridges scripts to a core AsDatabase: listener, attachment and request calls pass straight
 * through, while get, insert, destroy, view and list accept an optional query-parameters object
 * before the callback. getParamsAndAsFunction sorts those two trailing arguments into a params map
 * and an AsFunction, so each of those methods hands the core the same shape of arguments whichever
 * form the script used.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.context.AsDatabase
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter
import java.nio.charset.CharacterCodingException

class RhinoAsDatabase : AsScriptableObject<AsDatabase>() {

    override fun createAdaptee() = AsDatabase()

    override fun jsConstructor() {}

    @get:JSGetter
    val name: String? get() = adaptee.name

    @get:JSGetter
    val url: String? @Throws(CharacterCodingException::class)
    get() = adaptee.url

    /**
     * Resolves the script's optional arguments. With db.get("a", {rev: "1"}, cb) the first is a
     * Map and cb is wrapped. With db.get("a", cb) params become null and cb is wrapped. With
     * db.get("a") neither case matches, giving null params and AsFunction.Empty.
     */
    private fun getParamsAndAsFunction(paramsOrCallBack: Any?,
                                       possibleCallBack: Any?): Pair<Map<*, *>?, AsFunction> {

        val jsQueryParams: Map<*, *>?
        val callBackFunction: AsFunction

        // The Map test comes first because a JavaScript object literal arrives as a NativeObject,
        // which implements Map, whereas a script function does not.
        when (paramsOrCallBack) {
            is Map<*, *> -> {
                jsQueryParams = paramsOrCallBack
                // When the second slot is not a script function, the as? cast yields null and that
                // null is what goes to toAsFunction.
                callBackFunction = toAsFunction(possibleCallBack as? Function)
            }
            is Function -> {
                jsQueryParams = null
                callBackFunction = toAsFunction(paramsOrCallBack)
            }
            else -> {
                jsQueryParams = null
                callBackFunction = AsFunction.Empty
            }
        }

        return Pair(jsQueryParams, callBackFunction)
    }

    /**
     * Returns the id from the core, which removeDocListener takes to detach the listener;
     * addFpTypeListener and removeFpTypeListener pair the same way.
     */
    @JSFunction
    fun addDocListener(docIdToListen: String?, jsListenerFunction: Function?): String? {
        return adaptee.addDocListener(docIdToListen, toAsFunction(jsListenerFunction))
    }

    @JSFunction
    fun removeDocListener(docListenerId: String?) = adaptee.removeDocListener(docListenerId)

    @JSFunction
    fun addFpTypeListener(fpTypeToListen: String?, jsListenerFunction: Function?): String? {
        return adaptee.addFpTypeListener(fpTypeToListen, toAsFunction(jsListenerFunction))
    }

    @JSFunction
    fun removeFpTypeListener(fpTypeListenerId: String?) =
            adaptee.removeFpTypeListener(fpTypeListenerId)

    @JSFunction
    fun saveAttachment(docData: NativeObject?, attachmentData: NativeObject?,
                       callBackFunction: Function?) {

        adaptee.saveAttachment(docData, attachmentData, toAsFunction(callBackFunction))
    }

    @JSFunction
    fun request(requestParams: Any?, callBackFunction: Function?) {
        adaptee.request(requestParams, toAsFunction(callBackFunction))
    }

    /**
     * Exposed to scripts as get(docId, [params], [callback]); the trailing two arguments are
     * resolved by getParamsAndAsFunction, as in insert, destroy, view and list below.
     */
    @JSFunction
    operator fun get(docId: String?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (jsQueryParams, callBackFunction) =
            getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.get(docId, jsQueryParams, callBackFunction)
    }

    @JSFunction
    fun insert(document: NativeObject?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (jsQueryParams, callBackFunction) =
            getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.insert(document, jsQueryParams, callBackFunction)
    }

    @JSFunction
    fun destroy(docId: String?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (jsQueryParams, callBackFunction) =
            getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.destroy(docId, jsQueryParams, callBackFunction)
    }

    @JSFunction
    fun view(designDocName: String?, viewName: String?,
             paramsOrCallBack: Any?, possibleCallBack: Any?) {

        val (jsQueryParams, callBackFunction) =
            getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.view(designDocName, viewName, jsQueryParams, callBackFunction)
    }

    @JSFunction
    fun list(designDocName: String?, viewName: String?, listFuncName: String?,
             paramsOrCallBack: Any?, possibleCallBack: Any?) {

        val (jsQueryParams, callBackFunction) =
            getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.list(designDocName, viewName, listFuncName, jsQueryParams, callBackFunction)
    }

    /**
     * Still callable from scripts despite the deprecation mark; forwards like the same method on
     * RhinoAsActPax.
     */
    @Deprecated("")
    @JSFunction
    fun addEventListener(event: String?, function: Function?): String? {
        return adaptee.addEventListener(event, toAsFunction(function))
    }

    @Deprecated("")
    @JSFunction
    fun removeEventListener(listenerId: String?) = adaptee.removeEventListener(listenerId)

    @Deprecated("")
    @JSFunction
    fun removeAllEventListeners() = adaptee.removeAllEventListeners()
}
