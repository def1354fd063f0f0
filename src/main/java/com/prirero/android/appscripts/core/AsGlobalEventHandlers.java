/*
 * Collects app script sources keyed by global lifecycle events and runs them on load, unload, show
 * and hide. The constructor walks the source tree once, so the lists never change afterwards. Show
 * and hide share static timestamps and a pair of time labels: each call records its own start and
 * reads the elapsed value of the opposite state, passing both to the scripts in seconds. Load,
 * show and hide scripts run through callbacks that only log errors, while unload scripts run
 * synchronously.
 */
package com.prirero.android.appscripts.core;

import android.support.annotation.WorkerThread;

import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsGlobalEventHandlers {
    private final String TAG = AsGlobalEventHandlers.class.getSimpleName();
    private static final String ON_LOAD_JS = "_on_load";
    private static final String ON_UNLOAD_JS = "_on_unload";
    private static final String ON_SHOW_JS = "_on_show";
    private static final String ON_HIDE_JS = "_on_hide";

    /**
     * Whole seconds shared by all instances, with each value 0 until its first hide or show call
     * sets it. So a show that comes before any hide passes inBackgroundSince as 0.
     */
    private static long inForegroundSince;
    private static long inBackgroundSince;

    private List<String> onLoadScripts;
    private List<String> onUnloadScripts;
    private List<String> onShowScripts;
    private List<String> onHideScripts;

    public AsGlobalEventHandlers() {
        onLoadScripts = new ArrayList<>();
        onUnloadScripts = new ArrayList<>();
        onShowScripts = new ArrayList<>();
        onHideScripts = new ArrayList<>();
        // Sources are scanned once here, and a null map leaves all four lists empty.
        Map sources = AppScripts.getInstance().getSources();
        findGlobalEventsScripts(sources);
    }

    // Note: execution of the appScripts could be asynchronous.
    public void executeOnLoadScripts() {
        // Each script runs with null parameters under the _on_load function name, and success
        // results are ignored.
        for (String script : onLoadScripts) {
            AsExecutor.getInstance().runScript(script, null, ON_LOAD_JS, new OnScriptExecutedCallBack() {
                @Override
                public void onSuccessResult(Object resultObj) {
                }

                @Override
                public void onErrorResult(Throwable e) {
                    PrireRoLog.w(TAG, "Unable to execute _on_load script.", e);
                }
            });
        }
    }

    @WorkerThread
    public void executeOnUnloadScripts() {
        AsExecutor executor = AsExecutor.getInstance();
        for (String script : onUnloadScripts) {
            try {
                // A failing script is logged and the loop goes on, so one error does not stop the
                // remaining unload scripts.
                executor.runScriptSynchronously(script, null, ON_UNLOAD_JS);
            } catch (Throwable throwable) {
                PrireRoLog.w(TAG, "Unable to execute _on_unload script.", throwable);
            }
        }
        // Listeners are removed only after every unload script has been attempted, whether or not
        // it failed.
        JsChangeTracker jsDocChangeTracker = JsChangeTracker.getInstance();
        jsDocChangeTracker.removeAllListenersOnUnload();
    }

    public void executeOnShowScripts() {

        // Integer division truncates, so 12345678 ms is stored as 12345 s.
        inForegroundSince = TimeHelper.getSystemTimeInMillis() / 1000L;

        // seconds
        long timeInBackground = TimeHelper.removeTimeLabel(ON_HIDE_JS) / 1000L;
        // The hide label is removed before the show label is saved, which yields the background
        // value. executeOnHideScripts mirrors this with the labels swapped.
        TimeHelper.saveTimeLabel(ON_SHOW_JS);

        for (String script : onShowScripts) {
            // A fresh map for each script means no script receives a map that another script was
            // given.
            Map<String, Object> params = new HashMap<>();

            // seconds
            params.put("inBackgroundSince", inBackgroundSince);
            params.put("secondsInBackground", timeInBackground);

            AsExecutor.getInstance().runScript(script, params, ON_SHOW_JS, new OnScriptExecutedCallBack() {

                        @Override
                        public void onSuccessResult(Object resultObj) {
                        }

                        @Override
                        public void onErrorResult(Throwable e) {
                            PrireRoLog.w(TAG, "Unable to execute _on_show script.", e);
                        }
                    }
            );
        }
    }

    public void executeOnHideScripts() {

        // Set before the scripts run; executeOnShowScripts later passes it as inBackgroundSince.
        inBackgroundSince = TimeHelper.getSystemTimeInMillis() / 1000L;

        // seconds
        long timeInForeground = TimeHelper.removeTimeLabel(ON_SHOW_JS) / 1000L;
        TimeHelper.saveTimeLabel(ON_HIDE_JS);

        for (String script : onHideScripts) {
            Map<String, Object> params = new HashMap<>();

            // seconds
            params.put("inForegroundSince", inForegroundSince);
            params.put("secondsInForeground", timeInForeground);

            AsExecutor.getInstance().runScript(script, params, ON_HIDE_JS, new OnScriptExecutedCallBack() {

                        @Override
                        public void onSuccessResult(Object resultObj) {
                        }

                        @Override
                        public void onErrorResult(Throwable e) {
                            PrireRoLog.w(TAG, "Unable to execute _on_hide script.", e);
                        }
                    }
            );
        }
    }

    /**
     * Recurses into nested maps of any depth and classifies leaf entries by key substring. A key
     * matching several event names goes only to the first one checked, in the order load, unload,
     * show, hide. Leaves whose key matches none of them are skipped.
     */
    private void findGlobalEventsScripts(Map<String, Object> map) {
        if (map != null) {
            for (Map.Entry<String, Object> item : map.entrySet()) {
                if (item.getValue() instanceof Map) {
                    findGlobalEventsScripts((Map) item.getValue());
                } else {
                    // Leaf values are turned into script text by CouchTyper.toString before being
                    // stored.
                    if (item.getKey().contains(ON_LOAD_JS)) {
                        onLoadScripts.add(CouchTyper.toString(item.getValue()));
                    } else if (item.getKey().contains(ON_UNLOAD_JS)) {
                        onUnloadScripts.add(CouchTyper.toString(item.getValue()));
                    } else if (item.getKey().contains(ON_SHOW_JS)) {
                        onShowScripts.add(CouchTyper.toString(item.getValue()));
                    } else if (item.getKey().contains(ON_HIDE_JS)) {
                        onHideScripts.add(CouchTyper.toString(item.getValue()));
                    }
                }
            }
        }
    }

}
