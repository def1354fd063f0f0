/*
 * Callback for untyped source results: implementers supply onSourceLoaded and may override the
 * error hooks, while the default methods send results and errors through SourceConsumerHelper.
 */
package com.prirero.android.models.ds;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

public interface SourceConsumer {

    String TAG = SourceConsumer.class.getSimpleName();

    @NonNull
    void onSourceLoaded(List<Map<String, Object>> source);

    default void onError() {
        SourceConsumerHelper.onError(this);
    }

    default void toastErrorIfDebug() {
        SourceConsumerHelper.toastErrorIfDebug(this);
    }

    /**
     * Loaders call this instead of onSourceLoaded, so an exception thrown by the consumer is
     * logged rather than failing the stream.
     */
    default void handleSource(List<Map<String, Object>> source) {
        SourceConsumerHelper.handleSource(this, source);
    }

    default void handleError(Throwable throwable) {
        SourceConsumerHelper.handleError(this, throwable);
    }

}
