package com.prirero.android.utils.concurrent;

import java.util.concurrent.Callable;

/**
 * A callable without a result, written as a void lambda.
 */
@FunctionalInterface
public interface VoidCallable extends Callable<Void> {

    void execute() throws Exception;

    @Override
    default Void call() throws Exception {
        execute();
        return null;
    }
}
