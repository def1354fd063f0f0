package com.prirero.android.tasks;

import com.prirero.android.api.DirectoryService;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.utils.PrireRoLog;

import java.util.Collections;

/**
 * Asks the server to send the activation mail that lists the events of an email address.
 * Subclasses override onSuccess and onError, which run on the main thread.
 */
public class ActivateByEmailTask {

    private static final String TAG = ActivateByEmailTask.class.getSimpleName();

    private final String path;

    public ActivateByEmailTask() {
        this("/activate_by_email");
    }

    /**
     * A task that posts to that path of the directory service instead.
     */
    protected ActivateByEmailTask(String path) {
        this.path = path;
    }

    public void execute(String email, boolean legacyMode) {
        new SimpleTask() {
            @Override
            protected void doInBackground() throws Exception {
                DirectoryService.postEmail(path, email, Collections.singletonMap("legacy", legacyMode));
            }

            @Override
            protected void onSuccess() {
                ActivateByEmailTask.this.onSuccess(null);
            }

            @Override
            protected void onError(Throwable t) {
                ActivateByEmailTask.this.onError(t);
            }
        }.execute();
    }

    protected void onSuccess(Void result) {
    }

    protected void onError(Throwable t) {
        PrireRoLog.e(TAG, "ActivateByEmailTask failed", t);
    }
}
