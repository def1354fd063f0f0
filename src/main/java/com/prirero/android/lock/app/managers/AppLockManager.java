package com.prirero.android.lock.app.managers;

import android.support.v4.app.FragmentManager;

import com.prirero.android.lock.data.LockCommand;

/**
 * Keeps the app lock: whether it is enabled and set, and shows it on request.
 */
public class AppLockManager {
    private static final String TAG = AppLockManager.class.getSimpleName();

    private static final AppLockManager instance = new AppLockManager();

    public static AppLockManager getInstance() {
        return instance;
    }

    public boolean isLockEnabled() {
        throw new UnsupportedOperationException();
    }

    public boolean isLockSet() {
        throw new UnsupportedOperationException();
    }

    public void fetchLockCommand(LockCommand command, FragmentManager fragmentManager) {
        throw new UnsupportedOperationException();
    }
}
