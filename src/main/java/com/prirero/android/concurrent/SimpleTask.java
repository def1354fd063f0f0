package com.prirero.android.concurrent;

/**
 * An {@link AsyncTask} without parameters or result: {@link #doInBackground()} on a worker thread, {@link #onSuccess()}
 * or {@link #onError(Throwable)} on the main thread.
 */
public abstract class SimpleTask extends AsyncTask<Void, Void, Void> {

    protected abstract void doInBackground() throws Exception;

    @Override
    protected final Void doInBackground(Void... unused) throws Exception {
        doInBackground();
        return null;
    }

    protected void onSuccess() {
    }

    @Override
    protected final void onSuccess(Void unused) {
        onSuccess();
    }

    public final void execute() {
        super.execute();
    }
}
