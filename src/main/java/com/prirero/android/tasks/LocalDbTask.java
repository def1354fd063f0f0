package com.prirero.android.tasks;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.utils.PrireRoLog;

/**
 * A task on the local databases: its failures reach {@link #onWorkflowError(Throwable)}.
 */
public abstract class LocalDbTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = LocalDbTask.class.getSimpleName();

    @Override
    protected void onError(Throwable t) {
        onWorkflowError(t);
    }

    protected void onWorkflowError(Throwable t) {
        PrireRoLog.e(TAG, "Local database task failed", t);
    }

    /**
     * A local database failure, with the error code and the translation key of its message.
     */
    public static class LocalDbException extends Exception {

        private static final long serialVersionUID = 1L;

        private final int code;
        private final String trKey;

        public LocalDbException(int code, String trKey, Throwable cause) {
            super("Local database error " + code + " (" + trKey + ")", cause);
            this.code = code;
            this.trKey = trKey;
        }

        public int getCode() {
            return code;
        }

        public String getTrKey() {
            return trKey;
        }
    }
}
