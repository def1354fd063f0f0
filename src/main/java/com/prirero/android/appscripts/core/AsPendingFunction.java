package com.prirero.android.appscripts.core;

import java.util.concurrent.ScheduledExecutorService;

/**
 * A script function bound to the event loop it was created on, to be triggered later from any thread.
 */
public class AsPendingFunction {

    private static final String TAG = AsPendingFunction.class.getSimpleName();

    protected final AsFunction function;

    protected final ScheduledExecutorService eventLoop;

    public AsPendingFunction(AsFunction function, ScheduledExecutorService eventLoop) {
        this.function = function;
        this.eventLoop = eventLoop;
    }

    /**
     * Runs the function with the args on its event loop.
     */
    public void trigger(Object... args) {
        AsExecutor.getInstance().executeFunctionOnEventLoop(eventLoop, function, args);
    }
}
