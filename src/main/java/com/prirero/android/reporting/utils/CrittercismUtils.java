/*
 * Leaves a breadcrumb that names a screen, prefixed "open screen " or "close screen ".
 */
package com.prirero.android.reporting.utils;

import com.prirero.android.reporting.CrittercismSentry;

/**
 * Breadcrumbs for screens opened and closed.
 */
public class CrittercismUtils {

    public static void leaveOpenScreenBreadcrumb(String screenName) {
        CrittercismSentry.leaveBreadcrumb("open screen " + screenName);
    }

    public static void leaveCloseScreenBreadcrumb(String screenName) {
        CrittercismSentry.leaveBreadcrumb("close screen " + screenName);
    }
}
