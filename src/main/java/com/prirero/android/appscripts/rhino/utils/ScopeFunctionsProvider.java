package com.prirero.android.appscripts.rhino.utils;

import org.mozilla.javascript.ScriptableObject;

/**
 * A class whose {@code @JSStaticFunction} static methods become global functions of a scope.
 */
public interface ScopeFunctionsProvider {

    static void register(ScriptableObject scope, Class<? extends ScopeFunctionsProvider> providerClass) {
        throw new UnsupportedOperationException();
    }
}
