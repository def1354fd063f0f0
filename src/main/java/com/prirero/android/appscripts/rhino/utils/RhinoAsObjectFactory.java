package com.prirero.android.appscripts.rhino.utils;

import com.prirero.android.appscripts.core.utils.AsObjectFactory;
import com.prirero.android.appscripts.rhino.AsScriptableObject;
import com.prirero.android.appscripts.rhino.RhinoAsExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.WeakHashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Holds a weak list of the AsScriptableObject classes exposed per scope.
 *
 */
public final class RhinoAsObjectFactory extends AsObjectFactory {

    /**
     * Keys are top-level scopes held weakly, so a scope's class list can be dropped once that
     * scope is no longer reachable. WeakHashMap is not synchronized itself, so every access goes
     * through the lock below.
     */
    static final WeakHashMap<Scriptable, ArrayList<Class<? extends AsScriptableObject>>> perScopeRegisteredToExposeJavaClasses =
        new WeakHashMap<>();

    private RhinoAsObjectFactory() { }

    @SuppressWarnings("unchecked")
    public static <T extends AsScriptableObject> T newObject(Class<T> asClass)
        throws IllegalAccessException, InvocationTargetException, InstantiationException {

        final Scriptable topScope = getTopLevelScope();
        final Context context = getCurrentContext();

        // The lookup, insert and define run as one step under the lock, so two threads using the
        // same scope cannot both define the same class.
        synchronized (perScopeRegisteredToExposeJavaClasses) {
            ArrayList<Class<? extends AsScriptableObject>> exposedClasses =
                perScopeRegisteredToExposeJavaClasses.get(topScope);

            if (exposedClasses == null) {
                exposedClasses = new ArrayList<>();
                perScopeRegisteredToExposeJavaClasses.put(topScope, exposedClasses);
            }

            // Each class is defined only once per scope. It must be defined before the object
            // below is created, because that creation looks the constructor up in this scope.
            if (!exposedClasses.contains(asClass)) {
                ScriptableObject.defineClass(topScope, asClass);
                exposedClasses.add(asClass);
            }
        }

        return createNewJsObjectFromJavaClass(asClass, topScope, context);
    }

    /**
     * This code can fail at runtime if the passed asClass has no Rhino Java Class -> JavaScript Class defined in the current scope.
     * This is the purpose of the perScopeRegisteredToExposeJavaClasses weak hash map.
     *
     * <p>Careful here - the created object must match the asClass (or a ClassCastException is thrown).
     */
    private static <T extends AsScriptableObject> T createNewJsObjectFromJavaClass(
        Class<T> asClass, Scriptable topScope, Context context) {

        // The JavaScript constructor is looked up by the simple class name that defineClass
        // registered in this scope.
        return (T) context.newObject(topScope, asClass.getSimpleName());
    }

    private static Context getCurrentContext() {
        return RhinoAsExecutor.getInstance().getContext();
    }

    private static Scriptable getTopLevelScope() {
        return RhinoAsExecutor.getInstance().getScope();
    }

}
