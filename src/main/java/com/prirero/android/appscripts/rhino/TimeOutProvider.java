/*
 * Backs the JS setTimeout and clearTimeout functions. Each timeout gets a random int id, is
 * scheduled in the global scope through AsExecutor, and its future is kept in a map under that id.
 * An id leaves the map when its timeout fires, when clearTimeout cancels it, or when clearAll,
 * called during engine shutdown, cancels everything.
 */
package com.prirero.android.appscripts.rhino;

import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.rhino.utils.ScopeFunctionsProvider;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.function.Callback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.annotations.JSStaticFunction;

@SuppressWarnings("unused")
class TimeOutProvider implements ScopeFunctionsProvider {

    /**
     * The static JS functions always go through getInstance, which recreates the instance if it is
     * null.
     */
    private static TimeOutProvider instance = new TimeOutProvider();
    private Map<Integer, ScheduledFuture> scheduledJsFutures = new HashMap<>();

    @JSStaticFunction
    public static int setTimeout(final Function function, final Double delay) {
        return getInstance().setTimeoutInner(function, delay);
    }

    @JSStaticFunction
    public static void clearTimeout(int timeoutId) {
        getInstance().clearTimeoutInner(timeoutId);
    }

    public static TimeOutProvider getInstance() {
        if (instance == null) {
            instance = new TimeOutProvider();
        }

        return instance;
    }

    private RhinoJsEngine getJsEngine() {
        return RhinoJsEngine.INSTANCE;
    }

    private int setTimeoutInner(Function function, Double delay) {
        if (function == null) {
            // A missing function is rejected before any id is drawn or anything is scheduled.
            throw new IllegalArgumentException("Missing function for timeout");
        }

        AsFunction asFunction = getJsEngine().toAsFunction(function);
        // Ids range from 0 to Integer.MAX_VALUE - 1 and are not checked against the map, so a
        // repeated id replaces the earlier entry, which after that only clearAll can cancel.
        int timeoutId = randomInt();
        // The JS delay is converted to milliseconds with 0 as the fallback passed to
        // CouchTyper.toLong, so a delay of 1500 schedules the function 1500 ms later.
        long delayMillis = CouchTyper.toLong(delay, 0L);

        // Removing the id when the timeout fires keeps only pending timeouts in the map, so
        // clearTimeout on an id that already fired does nothing.
        Callback onTimeOut = () -> {
            scheduledJsFutures.remove(timeoutId);
        };
        ScheduledFuture<?> scheduledJSFuture = AsExecutor.getInstance().scheduleInGlobalScope(asFunction, onTimeOut, delayMillis);

        scheduledJsFutures.put(timeoutId, scheduledJSFuture);

        return timeoutId;
    }

    private void clearTimeoutInner(int timeoutId) {
        ScheduledFuture scheduledJsFuture = scheduledJsFutures.remove(timeoutId);
        // Unknown ids or ids that already fired give null and are ignored, and cancel(false) lets
        // a callback that has already started finish.
        if (scheduledJsFuture != null) {
            scheduledJsFuture.cancel(false);
        }
    }

    private static int randomInt() {
        return (int) (Math.random() * Integer.MAX_VALUE);
    }

    public void clearAll() {
        // Cancels the pending timeouts (cancel(false) does not interrupt a callback that is
        // already running) and forgets their ids.
        for (ScheduledFuture scheduledJsFuture : scheduledJsFutures.values()) {
            scheduledJsFuture.cancel(false);
        }
        scheduledJsFutures.clear();
    }
}
