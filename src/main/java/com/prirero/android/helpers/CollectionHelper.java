package com.prirero.android.helpers;

/**
 * Small helpers for arrays and collections.
 */
public class CollectionHelper {

    /**
     * The given values as an array, in order.
     */
    public static Object[] toArray(Object... values) {
        return values;
    }
}
