package com.prirero.android.appscripts.core;

/**
 * Receives the outcome of an app script: its result, or the error it reported or threw.
 */
public interface OnScriptExecutedCallBack {

    void onSuccessResult(Object resultObj);

    void onErrorResult(Throwable error);
}
