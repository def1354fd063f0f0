package com.prirero.android.appscripts.core.utils;

import com.prirero.android.utils.function.Callback;

import java.util.concurrent.Callable;

import java8.util.function.Consumer;

/**
 * Wraps a callable with hooks run before it, after it and on its error.
 */
public class CallableDecorator<V> implements Callable<V> {

    protected Callable<V> decoratedCallable;

    protected Callback preExecuteCallBack;

    protected Callback postExecuteCallBack;

    protected Consumer<Throwable> onErrorCallBack;

    public CallableDecorator(Callable<V> decoratedCallable) {
        this.decoratedCallable = decoratedCallable;
    }

    public CallableDecorator(Callable<V> decoratedCallable, Callback postExecuteCallBack) {
        this.decoratedCallable = decoratedCallable;
        this.postExecuteCallBack = postExecuteCallBack;
    }

    public CallableDecorator(Callback postExecuteCallBack, Callable<V> decoratedCallable) {
        this(decoratedCallable, postExecuteCallBack);
    }

    /**
     * Runs the pre hook, then the callable; its error goes to the error hook and is thrown again. The post hook
     * runs last in any case.
     */
    @Override
    public V call() throws Exception {
        try {
            if (preExecuteCallBack != null) {
                preExecuteCallBack.call();
            }
            return decoratedCallable.call();
        } catch (Exception | Error t) {
            if (onErrorCallBack != null) {
                onErrorCallBack.accept(t);
            }
            throw t;
        } finally {
            if (postExecuteCallBack != null) {
                postExecuteCallBack.call();
            }
        }
    }
}
