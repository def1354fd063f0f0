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
     * Called with the arguments the script passed to done(err, result): a null or undefined err is a success with
     * the result, anything else is the error.
     */
    public void onDone(Object[] jsCallbackArgs) {
        Object error = jsCallbackArgs.length > 0 ? jsCallbackArgs[0] : null;
        if (error == null || isUndefined(error)) {
            Object result = jsCallbackArgs.length > 1 ? jsCallbackArgs[1] : null;
            threader.execute(() -> adapteeCallBack.onSuccessResult(result));
        } else {
            handleErrorResult(error);
        }
    }

    protected abstract boolean isUndefined(Object callBack1stArg);

    public abstract void handleErrorResult(Object jsErrorObj);
}
