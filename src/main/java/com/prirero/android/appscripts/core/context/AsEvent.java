/*
 * Gives scripts a view of the app's active event: identifiers read from the active event, the
 * cached MeDoc and the device, plus sub-objects that each getter creates through the JS engine on
 * first access and then reuses. Actions such as revoking access or switching replication run their
 * slow work through executeAppScriptsWorkers and move back to the UI thread to change screens. Two
 * pieces of state are static, so every instance shares them: one shared object guarded by the
 * class lock, and a registry of signal listeners keyed by signal type. sendSignal runs each
 * listener's script with the signal as params and passes the script's result or error to that
 * listener's pending callback.
 */
package com.prirero.android.appscripts.core.context;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Strings;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsPendingFunction;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.cache.AsCaches;
import com.prirero.android.fragments.LoginFragment;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.AndroidUDID;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.AnalyticsEvent;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import java8.util.function.Supplier;

/**
 * Script access to the active event (`ctx.event`): its data, settings, UI and sub-objects.
 */
public class AsEvent extends JsAwareObject {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by all instances and threads, and read or written only while holding the AsEvent
     * class lock, so getShared creates it once until cleanShared resets it.
     */
    private static Object shared;

    /**
     * Static, so a listener added from one script's context is seen by sendSignal from any other.
     * Each list is a CopyOnWriteArrayList, so loops over it still work while other calls add or
     * remove entries.
     */
    private static final Map<String, List<SignalListener>> signalListeners = new ConcurrentHashMap<>();

    /**
     * Each adapter field stays null until its getter first runs and is then reused, so repeated
     * script reads of a property return the same object.
     */
    private JsObjectAdapter<AsCaches> caches;
    private JsObjectAdapter<AsSettings> settings;
    private JsObjectAdapter<AsActPax> actPax;
    private JsObjectAdapter<AsDatabase> db;
    private JsObjectAdapter<AsUi> ui;
    private JsObjectAdapter<AsLock> lock;
    private JsObjectAdapter<AsDatetime> datetime;
    private JsObjectAdapter<AsInternationalization> i18n;
    private JsObjectAdapter<AsNode> node;
    private JsObjectAdapter<AsLocalNotifications> localNotifications;
    private JsObjectAdapter<AsMustache> mustache;
    private JsObjectAdapter<AsEventInvitations> invitations;
    private JsObjectAdapter<AsSharing> sharing;
    private JsObjectAdapter<AsBeaconsManager> ibeacons;

    /**
     * Drops the object that scripts share through {@link #getShared(Supplier)}.
     */
    public static void cleanShared() {
        // Uses the same class lock as getShared so a reset can't happen in the middle of a
        // creation; the next getShared call builds a new object from its factory.
        synchronized (AsEvent.class) {
            shared = null;
        }
    }

    /**
     * Every getter below follows this pattern: the first call asks the JS engine to build the
     * adapter and stores it, and later calls return the stored one.
     */
    public JsObjectAdapter<AsCaches> getCaches() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (caches == null) {
            caches = getJsEngine().newObject(AsCaches.class);
        }
        return caches;
    }

    public JsObjectAdapter<AsSettings> getSettings() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (settings == null) {
            settings = getJsEngine().newObject(AsSettings.class);
        }
        return settings;
    }

    public JsObjectAdapter<AsActPax> getActPax() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (actPax == null) {
            actPax = getJsEngine().newObject(AsActPax.class);
        }
        return actPax;
    }

    public JsObjectAdapter<AsDatabase> getDb() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (db == null) {
            db = getJsEngine().newObject(AsDatabase.class);
        }
        return db;
    }

    public JsObjectAdapter<AsUi> getUi() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (ui == null) {
            ui = getJsEngine().newObject(AsUi.class);
        }
        return ui;
    }

    public JsObjectAdapter<AsLock> getLock() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (lock == null) {
            lock = getJsEngine().newObject(AsLock.class);
        }
        return lock;
    }

    public JsObjectAdapter<AsDatetime> getDatetime() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (datetime == null) {
            datetime = getJsEngine().newObject(AsDatetime.class);
        }
        return datetime;
    }

    public JsObjectAdapter<AsInternationalization> getI18n() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (i18n == null) {
            i18n = getJsEngine().newObject(AsInternationalization.class);
        }
        return i18n;
    }

    public JsObjectAdapter<AsNode> getNode() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (node == null) {
            node = getJsEngine().newObject(AsNode.class);
        }
        return node;
    }

    public JsObjectAdapter<AsLocalNotifications> getLocalNotifications() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (localNotifications == null) {
            localNotifications = getJsEngine().newObject(AsLocalNotifications.class);
        }
        return localNotifications;
    }

    public JsObjectAdapter<AsMustache> getMustache() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (mustache == null) {
            mustache = getJsEngine().newObject(AsMustache.class);
        }
        return mustache;
    }

    public JsObjectAdapter<AsEventInvitations> getInvitations() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (invitations == null) {
            invitations = getJsEngine().newObject(AsEventInvitations.class);
        }
        return invitations;
    }

    public JsObjectAdapter<AsBeaconsManager> getIbeacons() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (ibeacons == null) {
            ibeacons = getJsEngine().newObject(AsBeaconsManager.class);
        }
        return ibeacons;
    }

    public JsObjectAdapter<AsSharing> getSharing() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (sharing == null) {
            sharing = getJsEngine().newObject(AsSharing.class);
        }
        return sharing;
    }

    /**
     * The object shared by all scripts, made by sharedObjectFactory when there is none yet.
     */
    public Object getShared(Supplier<Object> sharedObjectFactory) {
        // Locks on the class, not the instance, because the field is static. The factory runs
        // inside the lock, so a second caller waits and gets the first caller's object without
        // running its own factory. If a factory returns null, the next call runs its factory
        // again.
        synchronized (AsEvent.class) {
            if (shared == null) {
                shared = sharedObjectFactory.get();
            }
            return shared;
        }
    }

    public String getEid() {
        // Reads the active event at call time, not at construction, so the value follows event
        // switches.
        return getEvent().getEventId();
    }

    public String getAppeid() {
        // The landing event id, or null when no MeDoc is cached.
        MeDoc meDoc = MeDoc.getCachedMeDocument();
        return meDoc == null ? null : meDoc.getLandingEvent();
    }

    public String getUuid() {
        return AndroidUDID.getUdid();
    }

    public String getActcode() {
        return getEvent().getActcode();
    }

    public String getShortcode() {
        // Keeps at most the first three characters: "ABCDEF" gives "ABC", "AB" gives "AB", and
        // null becomes "" so substring gets an empty string.
        String actcode = Strings.nullToEmpty(getActcode());
        return actcode.substring(0, Math.min(3, actcode.length()));
    }

    public String getPid() {
        ActivatedPerson person = getEvent().getActivatedPerson();
        return person == null ? null : person.getId();
    }

    public boolean isUsingInstantActivation() {
        return false;
    }

    public boolean isInOnlineOnlyMode() {
        return false;
    }

    public boolean isParentEventActivated() {
        // True only when the active event's id equals the landing event id; a null event id gives
        // false before equals runs.
        return getEid() != null && getEid().equals(getAppeid());
    }

    public void revokeAccess(Map removalMessage) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // The alert is shown first, on the calling thread, before the background work starts.
        getUi().getAdaptee().alert(removalMessage).getAdaptee().show();
        // Captured now, so the later UI step checks the event that was active when access was
        // revoked.
        PrireRoEvent event = getEvent();
        executeAppScriptsWorkers(() -> {
            ServiceManager.getInstance().stopEventReplication();
            // Waits for the landing event to be cleared before the UI step, so it is already gone
            // when the login screen appears.
            MeDoc.getMeDocSync().storeLandingEvent(null).blockingAwait();
            AppHelper.runOnUiThread(() -> {
                // Clears the active event only if it is still the revoked one; if another event
                // became active in the meantime, that event stays active.
                if (event.equals(mApp.getActiveEvent())) {
                    mApp.setActiveEvent(null);
                }
                AppHelper.onActivityVisible(fm -> SyncFragment.replaceScreen(fm, LoginFragment.newInstance(null), LoginFragment.TAG));
            });
        });
    }

    public boolean track(String message, Map props) {
        // The anonymous event's initializer copies every entry of props into it as a property; the
        // method always returns true.
        AnalyticManager.getInstance().add(new AnalyticsEvent(message) {
            {
                for (Map.Entry<String, Object> prop : CouchTyper.<String, Object>toMap(props).entrySet()) {
                    putProperty(prop.getKey(), prop.getValue());
                }
            }
        });
        return true;
    }

    public void sendInAppNotification(String name, Map data) {
        // A local broadcast whose action comes from name; the data is copied into a HashMap, which
        // is Serializable and so can go into the intent as an extra.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(AppReloadFilter.getAction(name))
                .putExtra(AppReloadFilter.EXTRA_NOTIFICATION_TYPE, name)
                .putExtra(AppReloadFilter.EXTRA_NOTIFICATION_DATA, new HashMap<String, Object>(CouchTyper.toMap(data))));
    }

    public void openParentEvent(AsFunction callBack) {
        String appeid = getAppeid();
        MeDoc meDoc = MeDoc.getCachedMeDocument();
        // Reports "No parent event" through the callback when there is no landing event id or the
        // cached MeDoc has no event with that id.
        if (appeid == null || meDoc.getEventsByEventId(appeid).isEmpty()) {
            executeFunctionOnCurrentEventLoop(callBack, toErrorMap("No parent event"));
        } else {
            // Activates the first event that matches, using its activation code, then calls back
            // with no arguments to report success.
            AsApp.activate(meDoc.getEventsByEventId(appeid).get(0).getActcode());
            executeFunctionOnCurrentEventLoop(callBack);
        }
    }

    public void replicate(boolean replicate) {
        // Runs on the workers; getEvent is read when the task runs, so true starts replication of
        // the event that is active at that moment.
        executeAppScriptsWorkers(() -> {
            if (replicate) {
                ServiceManager.getInstance().startEventReplication(getEvent());
            } else {
                ServiceManager.getInstance().stopEventReplication();
            }
        });
    }

    public void addSignalListener(String signalType, String appScriptPath, AsFunction callBack) {
        // The list for a type is created with that type's first listener. The same script path can
        // register more than once, and each registration is kept.
        List<SignalListener> listeners = signalListeners.get(signalType);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            signalListeners.put(signalType, listeners);
        }
        listeners.add(new SignalListener(appScriptPath, toPendingFunction(callBack)));
    }

    public void removeSignalListener(String signalType, String appScriptPath, AsFunction callBack) {
        List<SignalListener> listeners = signalListeners.get(signalType);
        if (listeners != null) {
            // Removes every listener of this type with a matching script path, whatever its
            // callback. The loop walks a snapshot, so removing inside it is allowed. A type whose
            // list becomes empty stays in the map.
            for (SignalListener listener : listeners) {
                if (listener.appScriptPath.equals(appScriptPath)) {
                    listeners.remove(listener);
                }
            }
        }
    }

    public void sendSignal(Map signal, AsFunction callBack) {
        // The signal's "type" entry selects the listeners, and the whole copied map is the params
        // of every listener's script, so all of them get the same map instance.
        Map<String, Object> params = new HashMap<>(CouchTyper.<String, Object>toMap(signal));
        List<SignalListener> listeners = signalListeners.get(CouchTyper.toString(params.get("type")));
        if (listeners != null) {
            for (SignalListener listener : listeners) {
                AppScriptInfo scriptInfo = new AppScriptInfo();
                scriptInfo.setJsPath(listener.appScriptPath);
                scriptInfo.setParams(params);
                // On success the listener's callback gets (null, result); on failure it gets an
                // error map built from the throwable's text.
                AsExecutor.getInstance().runScript(scriptInfo, new OnScriptExecutedCallBack() {
                    @Override
                    public void onSuccessResult(Object resultObj) {
                        listener.callBack.trigger(null, resultObj);
                    }

                    @Override
                    public void onErrorResult(Throwable error) {
                        listener.callBack.trigger(toErrorMap(error.toString()));
                    }
                });
            }
        }
        // The sender's callback runs after every listener script has been passed to runScript, and
        // it also runs when no listener is registered for the type.
        executeFunctionOnCurrentEventLoop(callBack);
    }

    private PrireRoEvent getEvent() {
        return mApp.getActiveEvent();
    }

    /**
     * One registration: the script to run when a signal of this type arrives, and the pending
     * callback that receives that script's result.
     */
    private static class SignalListener {
        private final String appScriptPath;
        private final AsPendingFunction callBack;

        SignalListener(String appScriptPath, AsPendingFunction callBack) {
            this.appScriptPath = appScriptPath;
            this.callBack = callBack;
        }
    }
}
