/*
 * Holds the default behaviour for SourceConsumer: delivering results, and on failure logging,
 * reporting, an optional debug toast and the consumer's own onError. Each path is wrapped so that
 * an exception from consumer code is logged and swallowed.
 */
package com.prirero.android.models.ds;

import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.reporting.CrittercismSentry;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;

public abstract class SourceConsumerHelper {

     public static void handleSource(SourceConsumer consumer, List source) {
         try {
             consumer.onSourceLoaded(source);
         } catch (Exception e) {
                PrireRoLog.e(SourceConsumer.TAG, "Error at processing of source items: [1542]", e);
            }
         }

     public static void onError(SourceConsumer consumer) {
     }

     public static void toastErrorIfDebug(SourceConsumer consumer) {
         // Toasts only when app logs are shown, so regular users see no message.
         if(PrireRoLog.isShowAppLogs()) {
             ErrorUiNotifier.toast(1540, "general.operation_failed");
         }
     }

     public static void handleError(SourceConsumer consumer, Throwable throwable) {
         try {
             PrireRoLog.e(SourceConsumer.TAG, "Error at loading source: [1540]", throwable);
             CrittercismSentry.logHandledException(throwable);
             // Both calls go back through the consumer, so its own overrides of toastErrorIfDebug
             // and onError take effect instead of the helper's defaults.
             consumer.toastErrorIfDebug();
             consumer.onError();
         } catch (Exception e) {
             PrireRoLog.e(SourceConsumer.TAG, "Error at processing source items' loading error: [1544]", e);
         }
     }
}
