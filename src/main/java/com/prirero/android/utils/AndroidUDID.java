/*
 * Returns ANDROID_ID whenever the platform has a non-empty one; only otherwise does it fall back
 * to a random UUID, created once and then read from private preferences.
 */
package com.prirero.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;

import java.util.UUID;

/**
 * The device's id: Android's ANDROID_ID, or, where there is none, a random UUID kept in the app's preferences.
 */
public final class AndroidUDID {
    private static final String TAG = AndroidUDID.class.getSimpleName();
    private static final String PREFS_NAME = "android_udid";
    private static final String PREF_KEY = "udid";

    private AndroidUDID() {}

    /**
     * Synchronized so two first callers cannot each make and store a different UUID.
     */
    public static synchronized String getUdid() {
        Context context = PrireRoApplication.getInstance();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!Strings.isNullOrEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String udid = prefs.getString(PREF_KEY, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // apply writes to disk later, but the preferences' in-memory value changes at once, so
            // the next call in this process reads the same UUID.
            prefs.edit().putString(PREF_KEY, udid).apply();
        }
        return udid;
    }
}
