package com.prirero.android.appscripts.rhino.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSStaticFunction;

/**
 * A class whose {@code @JSStaticFunction} static methods become global functions of a scope.
 */
public interface ScopeFunctionsProvider {

    /**
     * Defines each {@code @JSStaticFunction} static method of the class as a global function of the scope, under
     * the method's name (the class may be package-private).
     */
    static void register(ScriptableObject scope, Class<? extends ScopeFunctionsProvider> providerClass) {
        for (Method method : providerClass.getDeclaredMethods()) {
            if (method.isAnnotationPresent(JSStaticFunction.class) && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                FunctionObject function = new FunctionObject(method.getName(), method, scope);
                scope.defineProperty(method.getName(), function, ScriptableObject.DONTENUM);
            }
        }
    }
}
