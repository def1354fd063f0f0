package com.prirero.android.lock.data;

/**
 * What the app lock is asked to do.
 */
public enum LockCommand {
    SHOW_LOCK
}
