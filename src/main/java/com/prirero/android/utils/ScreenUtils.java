package com.prirero.android.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen units.
 */
public final class ScreenUtils {
    private static final String TAG = ScreenUtils.class.getSimpleName();

    private ScreenUtils() {}

    /**
     * Pixels of a length in dp on the context's screen.
     */
    public static int pxFromDp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
