package com.prirero.android.utils.function;

/**
 * A callback without arguments or result.
 */
@FunctionalInterface
public interface Callback {

    void call();
}
