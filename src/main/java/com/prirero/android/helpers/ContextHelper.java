/*
 * Finds the activity behind a context by walking its chain of wrappers, base by base, until it
 * meets an activity or runs out.
 */
package com.prirero.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Helpers on contexts.
 */
public final class ContextHelper {
    private static final String TAG = ContextHelper.class.getSimpleName();

    private ContextHelper() {}

    /**
     * The activity the context is or wraps, or null.
     */
    public static Activity searchForActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            // A wrapper whose base is itself would make the walk loop forever, so it stops there
            // with null.
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }
}
