/*
 * Callback for typed source results. Loaders call the package-private handleTypedSource and
 * handleError, which catch and log exceptions from subclass code. Subclasses implement
 * onTypedSourceLoaded and may override either onError.
 */
package com.prirero.android.models.ds;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.reporting.CrittercismSentry;
import com.prirero.android.utils.PrireRoLog;

public abstract class TypedSourceConsumer<T> {
    protected static final String TAG = TypedSourceConsumer.class.getSimpleName();

    @Nullable
    public abstract void onTypedSourceLoaded(T source);

    /**
     * The Throwable is dropped here; overriding this form gives access to it, as the consumer
     * inside SourceLoader.load does.
     */
    protected void onError(Throwable throwable) {
        onError();
    }

    protected void onError() {
        if(PrireRoLog.isShowAppLogs()) {
            ErrorUiNotifier.toast(1541, "general.operation_failed");
        }
    }

    void handleTypedSource(T source) {
        try {
            onTypedSourceLoaded(source);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Error at processing of typed source: [1543]", e);
        }
    }

    /**
     * Logs and reports the failure before calling onError, so reporting still happens when a
     * subclass overrides onError.
     */
    void handleError(Throwable throwable) {
        try {
            PrireRoLog.e(TAG, "Error at loading typed source: [1541]", throwable);
            CrittercismSentry.logHandledException(throwable);
            onError(throwable);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Error at processing typed source's loading error: [1545]", e);
        }
    }

    /**
     * TypeReference reads its type from the subclass's generic superclass, so a concrete type is
     * captured only through an anonymous subclass such as new ResultType<List<String>>() {}.
     */
    public static class ResultType<T> extends TypeReference<T> {}
}
