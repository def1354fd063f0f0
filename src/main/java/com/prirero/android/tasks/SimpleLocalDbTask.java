/*
 * Runs a no-argument background step as a LocalDbTask.
 */
package com.prirero.android.tasks;

/**
 * A {@link LocalDbTask} without parameters or result.
 */
public abstract class SimpleLocalDbTask extends LocalDbTask<Void, Void, Void> {

    protected abstract void doInBackground() throws Exception;

    @Override
    protected final Void doInBackground(Void... unused) throws Exception {
        // Calls the subclass's step; the Void result is always null.
        doInBackground();
        return null;
    }

    public final void execute() {
        super.execute();
    }
}
