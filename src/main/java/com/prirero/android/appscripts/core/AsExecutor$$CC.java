package com.prirero.android.appscripts.core;

import com.prirero.android.appscripts.rhino.RhinoAsExecutor;

/**
 * Static entry points for the shared executor. The instance comes from the JsEngine singleton,
 * while kill and re-init go through RhinoAsExecutor.
 */
public abstract class AsExecutor$$CC {
    public static AsExecutor getInstance$$STATIC$$() {
        JsEngine jsEngine = JsEngine.getInstance();
        return jsEngine.getAsExecutor();
    }


    public static void killInstance$$STATIC$$() {
        RhinoAsExecutor.killInstance();
    }


    public static void reInitInstance$$STATIC$$() {
        RhinoAsExecutor.reInitInstance();
    }
}
