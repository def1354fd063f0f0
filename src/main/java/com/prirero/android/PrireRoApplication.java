package com.prirero.android;

import android.app.Application;
import android.support.v4.app.FragmentManager;

/**
 * The app's singleton. It hands out the fragment manager of the visible activity.
 */
public class PrireRoApplication extends Application {

    private static PrireRoApplication instance;

    private PrireRoActivity jsActivity;

    public static PrireRoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    void setJsActivity(PrireRoActivity activity) {
        jsActivity = activity;
    }

    public FragmentManager getJsFragmentManager() {
        return jsActivity == null ? null : jsActivity.getSupportFragmentManager();
    }

    public boolean isVisible() {
        return PrireRoActivity.mIsAppForeground;
    }
}
