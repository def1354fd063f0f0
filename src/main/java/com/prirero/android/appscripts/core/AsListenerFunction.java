package com.prirero.android.appscripts.core;

import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

/**
 * A pending function registered as a listener; scripts remove it again by its id.
 */
public class AsListenerFunction extends AsPendingFunction {

    private static final String TAG = AsListenerFunction.class.getSimpleName();

    private final String id = UUID.randomUUID().toString();

    public AsListenerFunction(AsFunction function, ScheduledExecutorService eventLoop) {
        super(function, eventLoop);
    }

    public String getId() {
        return id;
    }
}
