/*
 * Reads the lock settings from the application's default shared preferences on each call and keeps
 * no state, so one shared instance serves all callers. A show request builds the dialog with the
 * stored code unless one is already attached under the dialog's tag.
 */
package com.prirero.android.lock.app.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;

import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.lock.app.dialogs.AppLockDialog;
import com.prirero.android.lock.data.LockCommand;

/**
 * Keeps the app lock: whether it is enabled and set, and shows it on request.
 */
public class AppLockManager {
    private static final String TAG = AppLockManager.class.getSimpleName();

    /**
     * Default preferences: whether the lock is enabled, and its code (set when not empty).
     */
    public static final String PREF_LOCK_ENABLED = "app_lock_enabled";
    public static final String PREF_LOCK_CODE = "app_lock_code";

    private static final AppLockManager instance = new AppLockManager();

    public static AppLockManager getInstance() {
        return instance;
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance());
    }

    public boolean isLockEnabled() {
        return getPreferences().getBoolean(PREF_LOCK_ENABLED, false);
    }

    public boolean isLockSet() {
        // An absent key and an empty string both read as not set.
        return !Strings.isNullOrEmpty(getPreferences().getString(PREF_LOCK_CODE, null));
    }

    public void fetchLockCommand(LockCommand command, FragmentManager fragmentManager) {
        // The tag lookup keeps a repeated show command from stacking a second dialog over one
        // still shown.
        if (command == LockCommand.SHOW_LOCK && fragmentManager.findFragmentByTag(AppLockDialog.TAG) == null) {
            // The code is read at show time, and is null when none is stored.
            AppLockDialog.newInstance(getPreferences().getString(PREF_LOCK_CODE, null)).show(fragmentManager, AppLockDialog.TAG);
        }
    }
}
