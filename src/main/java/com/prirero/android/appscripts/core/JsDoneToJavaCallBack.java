package com.prirero.android.appscripts.core;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

/**
 * Turns the script's node-style done(err, result) call into the Java callback's success or error.
 */
public abstract class JsDoneToJavaCallBack {

    protected final OnScriptExecutedCallBack adapteeCallBack;

    /**
     * Where the results are handed to the Java callback.
     */
    protected Executor threader = MoreExecutors.directExecutor();

    public JsDoneToJavaCallBack(OnScriptExecutedCallBack adapteeCallBack) {
        this.adapteeCallBack = adapteeCallBack;
    }

    /**
     * Called with the arguments the script passed to done(err, result).
     */
    public void onDone(Object[] jsCallbackArgs) {
        throw new UnsupportedOperationException();
    }

    protected abstract boolean isUndefined(Object callBack1stArg);

    public abstract void handleErrorResult(Object jsErrorObj);
}
