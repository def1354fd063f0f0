package com.prirero.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.reporter.SentryAndroidReporter;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's singleton. It hands out the fragment manager of the visible activity.
 */
public class PrireRoApplication extends Application {

    private static PrireRoApplication instance;

    private PrireRoActivity jsActivity;

    private String appBuildDate;
    private String appBranding;
    private String appSchemeId;
    private Object appManifest;
    private PrireRoEvent activeEvent;
    private Map<String, Map<String, Object>> allNavs = new HashMap<>();
    private PrireRoServer deviceServer;
    private SentryAppScriptsReporter appScriptsReporter;
    private SentryAndroidReporter androidReporter;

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

    /**
     * The visible activity, or null.
     */
    public Context getJsActivityContext() {
        return jsActivity;
    }

    public boolean isVisible() {
        return PrireRoActivity.mIsAppForeground;
    }

    public String getAppBuildDate() {
        return appBuildDate;
    }

    public String getAppBranding() {
        return appBranding;
    }

    public String getAppSchemeId() {
        return appSchemeId;
    }

    /**
     * The app's configuration as scripts and web navs read it.
     */
    public Object getAppManifest() {
        return appManifest;
    }

    /**
     * The event the app shows, or null.
     */
    public PrireRoEvent getActiveEvent() {
        return activeEvent;
    }

    /**
     * The active event's nav documents by id.
     */
    public Map<String, Map<String, Object>> getAllNavs() {
        return allNavs;
    }

    /**
     * The local HTTP server of the event database.
     */
    public PrireRoServer getDeviceServer() {
        return deviceServer;
    }

    public SentryAppScriptsReporter getAppScriptsReporter() {
        return appScriptsReporter;
    }

    public SentryAndroidReporter getAndroidReporter() {
        return androidReporter;
    }

    /**
     * True on a large or extra-large screen.
     */
    public boolean isTablet() {
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when screens may open beside each other (fullscreen navs in their own container): on a tablet.
     */
    public boolean isDualPanes() {
        return isTablet();
    }

    /**
     * True when the home blocks are laid out in two columns: on a tablet.
     */
    public boolean isDualColumnHome() {
        return isTablet();
    }

    /**
     * A new builder of image options, cached in memory; callers change it before building.
     */
    public DisplayImageOptions.Builder getImageOptionBuilder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true);
    }
}
