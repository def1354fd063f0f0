package com.prirero.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentManager;

import com.couchbase.lite.Manager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.javascript.JavaScriptViewCompiler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirero.android.api.AppConfig;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.appreload.EventChangesBroadcaster;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsGlobalEventHandlers;
import com.prirero.android.helpers.ActivatedPersonExtensionsHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.reporter.SentryAndroidReporter;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * The app's singleton. It hands out the fragment manager of the visible activity.
 */
public class PrireRoApplication extends Application {

    private static final String TAG = PrireRoApplication.class.getSimpleName();

    private static PrireRoApplication instance;

    /**
     * The visible activity: one per process, whichever application object a caller kept.
     */
    private static PrireRoActivity jsActivity;
    private Manager manager;

    private String appBuildDate;
    private String appBranding;
    private String appSchemeId;
    private Object appManifest;
    private PrireRoEvent activeEvent;
    private AsGlobalEventHandlers globalEventHandlers;
    private Map<String, Map<String, Object>> allNavs = new ConcurrentHashMap<>();
    private PrireRoServer deviceServer;
    private final SentryAppScriptsReporter appScriptsReporter = new SentryAppScriptsReporter();
    private final SentryAndroidReporter androidReporter = new SentryAndroidReporter();

    public static PrireRoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        View.setCompiler(new JavaScriptViewCompiler());
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(getImageOptionBuilder().build()).build());
        try {
            manager = openManager();
        } catch (IOException e) {
            throw new IllegalStateException("Couchbase Lite does not open", e);
        }
    }

    /**
     * Couchbase Lite's manager of the app's local databases, with JavaScript views.
     */
    protected Manager openManager() throws IOException {
        return new Manager(new AndroidContext(this), Manager.DEFAULT_OPTIONS);
    }

    public Manager getManager() {
        return manager;
    }

    /**
     * Closes Couchbase Lite's manager and opens a new one: its databases are read again from storage.
     */
    public void restartManager() throws IOException {
        if (manager != null) {
            manager.close();
        }
        manager = openManager();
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
        if (appBuildDate == null) {
            appBuildDate = AppConfig.getString("build_date");
        }
        return appBuildDate;
    }

    public String getAppBranding() {
        if (appBranding == null) {
            appBranding = AppConfig.getString("branding");
        }
        return appBranding;
    }

    public String getAppSchemeId() {
        if (appSchemeId == null) {
            appSchemeId = AppConfig.getString("scheme_id");
        }
        return appSchemeId;
    }

    /**
     * The app's configuration as scripts and web navs read it (assets/app_config.json).
     */
    public Object getAppManifest() {
        if (appManifest == null) {
            appManifest = AppConfig.get(this);
        }
        return appManifest;
    }

    /**
     * The event the app shows, or null.
     */
    public PrireRoEvent getActiveEvent() {
        return activeEvent;
    }

    /**
     * Makes the event the one the app shows (its database is the one navs, functions and scripts read).
     */
    public void setActiveEvent(PrireRoEvent event) {
        activeEvent = event;
        EventChangesBroadcaster.watch(this, event);
        ActivatedPersonExtensionsHelper.clearListeners();
        globalEventHandlers = event == null ? null : new AsGlobalEventHandlers();
        if (event != null) {
            Object extensions = event.getSettingsDocument().asMap().get("activated_person_extensions");
            ActivatedPersonExtensionsHelper.updateActivatedPersonExtensionsAndRegisterListeners(
                    ObjectMapperFactory.getObjectMapper().convertValue(CouchTyper.toMap(extensions),
                            new TypeReference<Map<String, DataSource>>() { }));
            globalEventHandlers.executeOnLoadScripts();
            EventHelper.notifyActiveEvent(event);
        }
    }

    /**
     * Runs the active event's _on_unload scripts, before the event changes, then re-initialises the script engine:
     * the next event starts with none of this one's modules, shared values, timers or listeners.
     */
    @WorkerThread
    public void unloadActiveEvent() {
        if (globalEventHandlers != null) {
            globalEventHandlers.executeOnUnloadScripts();
            AsExecutor.reInitInstance();
        }
    }

    /**
     * The lifecycle hooks of the active event's app scripts, or null.
     */
    public AsGlobalEventHandlers getGlobalEventHandlers() {
        return globalEventHandlers;
    }

    /**
     * Makes the landing event that an earlier activation stored in MeDoc the active event and resumes its
     * replication; nothing when there is none.
     */
    public void openLandingEvent() {
        try {
            MeDoc meDoc = MeDoc.getMeDocSync();
            List<PrireRoEvent> landing = meDoc.getEventsByEventId(meDoc.getLandingEvent());
            if (!landing.isEmpty()) {
                setActiveEvent(landing.get(0));
                ServiceManager.getInstance().startEventReplication(landing.get(0));
            }
        } catch (IOException | LocalDbTask.LocalDbException e) {
            PrireRoLog.e(TAG, "Unable to open the landing event", e);
        }
    }

    /**
     * The active event's nav documents by id, kept in step with its database.
     */
    public Map<String, Map<String, Object>> getAllNavs() {
        return allNavs;
    }

    /**
     * The local HTTP server of the event database, started on a free port of this device at the first call.
     */
    public synchronized PrireRoServer getDeviceServer() {
        if (deviceServer == null) {
            PrireRoServer server = new PrireRoServer("127.0.0.1", 0, getManager());
            try {
                server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                deviceServer = server;
            } catch (IOException e) {
                PrireRoLog.e(PrireRoServer.class.getSimpleName(), "Unable to start the local server", e);
            }
        }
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
