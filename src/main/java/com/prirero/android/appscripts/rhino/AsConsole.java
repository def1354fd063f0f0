/*
 * Gives scripts a console object whose five methods map to the matching log levels under the
 * AsConsole tag, with log and info both going to info. Arguments are each converted with
 * RhinoUtils.toJson and joined with single spaces.
 */
package com.prirero.android.appscripts.rhino;

import android.support.annotation.NonNull;

import com.prirero.android.utils.PrireRoLog;

import java8.util.J8Arrays;
import java8.util.stream.Collectors;

import ro.isdc.wro.extensions.script.RhinoUtils;

public class AsConsole {

    public static final String TAG = AsConsole.class.getSimpleName();

    @NonNull
    private String getLogMessage(Object[] jsObjects) {
        // When app logs are hidden, the JSON conversion is skipped, but an empty message is still
        // logged at the chosen level.
        return PrireRoLog.isShowAppLogs() ?
                J8Arrays.stream(jsObjects).map(RhinoUtils::toJson).collect(Collectors.joining(" "))
                : "";
    }

    public void log(Object... jsObjects) {
        PrireRoLog.i(TAG, getLogMessage(jsObjects));
    }

    public void info(Object... jsObjects) {
        PrireRoLog.i(TAG, getLogMessage(jsObjects));
    }

    public void debug(Object... jsObjects) {
        PrireRoLog.d(TAG, getLogMessage(jsObjects));
    }

    public void warn(Object... jsObjects) {
        PrireRoLog.w(TAG, getLogMessage(jsObjects));
    }

    public void error(Object... jsObjects) {
        PrireRoLog.e(TAG, getLogMessage(jsObjects));
    }
}
