package com.prirero.android.appscripts.core.changetracker;

import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsListenerFunction;

import java.util.concurrent.ScheduledExecutorService;

/**
 * A listener of the changes of one tracked document, known by its name.
 */
public class AsChangesListenerFunction extends AsListenerFunction {

    private static final String TAG = AsChangesListenerFunction.class.getSimpleName();

    private final String name;

    public AsChangesListenerFunction(AsFunction function, String name, ScheduledExecutorService eventLoop) {
        super(function, eventLoop);
        this.name = name;
    }

    /**
     * The tracked document's key (its id in the event database, e.g. "settings").
     */
    public String getName() {
        return name;
    }
}
