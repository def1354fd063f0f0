/*
 * Base for script-facing objects: it gives them the application instance and routes their work
 * through the shared AsExecutor. Functions go onto the current event loop, and tasks and result
 * suppliers go onto app-scripts workers.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.utils.concurrent.VoidCallable;

import java8.util.function.Supplier;

public class JsThreadsAwareObject implements JsObject {

    /**
     * Captured once, when the object is created.
     */
    protected final PrireRoApplication mApp = PrireRoApplication.getInstance();

    private AsExecutor getAsExecutor() {
        return AsExecutor.getInstance();
    }

    protected void executeFunctionOnCurrentEventLoop(AsFunction function, Object...functionParams){
        getAsExecutor().executeFunctionOnCurrentEventLoop(function, functionParams);
    }

    protected void executeAppScriptsWorkers(VoidCallable workerThreadTask) {
        getAsExecutor().executeAppScriptsWorker(workerThreadTask);
    }

    protected void executeAppScriptsWorkers(Supplier<Object[]> workerThreadTask,
            @NonNull AsFunction callback) {
        // The supplier's array is handed to the executor together with the callback.
        getAsExecutor().executeAppScriptsWorker(workerThreadTask, callback);
    }

    /**
     * Delegates to CollectionHelper, so subclasses can build callback argument arrays from
     * varargs.
     */
    protected Object[] toArray(Object... functionParams){
        return CollectionHelper.toArray(functionParams);
    }
}
