/*
 * Creates script-facing objects of a given AsScriptableObject subclass by handing the class to
 * RhinoAsObjectFactory, passing its reflection exceptions through unchanged.
 */
package com.prirero.android.appscripts.core.utils;

import com.prirero.android.appscripts.rhino.AsScriptableObject;
import com.prirero.android.appscripts.rhino.utils.RhinoAsObjectFactory;

import java.lang.reflect.InvocationTargetException;

public class AsObjectFactory {

    public static <T extends AsScriptableObject> T newObject(Class<T> asClass) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        return RhinoAsObjectFactory.newObject(asClass);
    }
}
