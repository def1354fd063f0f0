/*
 * Exposes app-level information and actions to appscripts: build, branding and version getters,
 * lazily created invitation and crypto adapters, event activation, app lock, and opening other
 * apps or URLs. Most actions wrap their work in a Supplier that returns an error-first array
 * (error, then optional result) and hand it with the script's callback to
 * executeAppScriptsWorkers. Event switching funnels through the static activate method, which
 * throttles repeated switches with a shared timestamp. Remote and in-event script runs first
 * resolve an invitation by actcode, searching nested invitations depth-first, then either call the
 * event's node over HTTP or activate the event and run the script when it becomes active.
 */
package com.prirero.android.appscripts.core.context;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import java8.util.function.Supplier;

import okhttp3.Response;

import timber.log.Timber;

/**
 * Provides an access to app for appscript by exposing functions of app and {@link PrireRoApplication}.
 */
public class AsApp extends JsAwareObject {

    private static final long serialVersionUID = -4195052178384986295L;

    /**
     * Wall-clock time in milliseconds of the last activation that actually started a sync; it is
     * static, so the five-second throttle in activate is shared by all instances. It starts at 0,
     * so the first activation always passes the time check.
     */
    private static long lastActivateExecution;

    /**
     * Created on first access by getInvitations and reused afterwards; runRemoteAppScript and
     * runAppScriptInEvent take their invitation list from its adaptee.
     */
    public JsObjectAdapter<AsAppInvitations> invitations;
    /**
     * Created on first access by getCrypto and reused afterwards.
     */
    public JsObjectAdapter<AsCrypto> crypto;
    /**
     * Static and mutable, so every instance reports whatever value is currently stored here
     * through getType.
     */
    public static String type = "pod";

    public String getBuildDate() {
        return mApp.getAppBuildDate();
    }

    public String getTheme() {
        return mApp.getAppBranding();
    }

    public String getScheme() {
        return mApp.getAppSchemeId();
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return AppHelper.getAppVersion();
    }

    public boolean isVisible() {
        // Reads the static foreground flag kept by PrireRoActivity.
        return PrireRoActivity.mIsAppForeground;
    }

    /**
     * Reads only the cached document, so it returns null when no document is cached or it has no
     * landing event; it never touches the local database.
     */
    public String getLandingEvent() {
        MeDoc meDoc = MeDoc.getCachedMeDocument();
        return meDoc == null ? null : meDoc.getLandingEvent();
    }

    /**
     * Lazily builds the adapter through the JS engine on first call and caches it in the field, so
     * later calls and both script-running methods share one instance.
     */
    public JsObjectAdapter<AsAppInvitations> getInvitations() throws IllegalAccessException, InstantiationException, InvocationTargetException {

        if (invitations == null) {
            invitations = getJsEngine().newObject(AsAppInvitations.class);
        }
        return invitations;
    }

    public JsObjectAdapter<AsCrypto> getCrypto() throws IllegalAccessException, InstantiationException, InvocationTargetException {

        if (crypto == null) {
            crypto = getJsEngine().newObject(AsCrypto.class);
        }

        return crypto;
    }

    /**
     * Null or empty codes are ignored silently, with no callback or error.
     */
    public void activateEvent(String actcode) {
        if (!Strings.isNullOrEmpty(actcode)) {
            activateOrShowLegalRequirements(actcode);
        }
    }

    /**
     * Looks up legal requirements for the current brand and the code's prefix, then activates in
     * one of two ways: a found requirement set shows a policy dialog whose confirm action
     * activates, and a missing set activates directly. A download failure is only logged, so the
     * event is not activated in that case.
     */
    private void activateOrShowLegalRequirements(String activationCode) {

        String shortCode = "";

        // The prefix is at most three characters: "ABCDEF" gives "ABC" and "AB" stays "AB"; an
        // empty code leaves shortCode as "".
        if (!activationCode.isEmpty()) {
            // short code is the first three characters of the activation code
            shortCode = activationCode.substring(0, Math.min(3, activationCode.length()));
        }

        String brand = mApp.getAppBranding();

        LegalRequirementsManagerImpl.getInstance().getLegalRequirementsForBrandAndShortCode(brand,
                shortCode, new LegalRequirementsManager.LoadLegalRequirementsCallback() {

                    @Override
                    public void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements) {
                        showPolicyDialog(activationCode, legalRequirements);
                    }

                    @Override
                    public void onDownloadFailed(@NonNull Throwable error) {
                        Timber.v(error.toString());
                    }

                    @Override
                    public void onDownloadMissing() {
                        activate(activationCode);
                    }
                });
    }


    /**
     * The dialog receives the requirements through its arguments Bundle under
     * "legal_requirements", and its callback runs activate only when invoked from the dialog.
     */
    private void showPolicyDialog(String activationCode, ArrayList<LegalRequirement>
            legalRequirements) {
        EventPolicyDialog eventPolicyDialog = EventPolicyDialog.newInstance(() -> activate
                (activationCode));

        Bundle policyDialogBundle = new Bundle();
        policyDialogBundle.putSerializable("legal_requirements",
                legalRequirements);
        eventPolicyDialog.setArguments(policyDialogBundle);
        eventPolicyDialog.show(mApp.getJsFragmentManager(), "event_policy_dialog");
    }

    /**
     * Resolves the user's landing event and activates it, reporting through the callback. An empty
     * array means success; each failure reports one error map.
     */
    public void openLandingEvent(AsFunction callBackFunction) {

        Supplier<Object[]> landingEventOpener = () -> {
            String landingEventId = null;
            Object[] os;
            if (mApp.getActiveEvent() == null) {
                // This branch yields a one-element array, unlike the later failures, which add a
                // null result.
                os = toArray(toErrorMap("No active event"));
            } else {
                try {
                    // Reads the document synchronously from the local database; a database failure
                    // is logged and leaves the id null, so it is reported as "No landing event".
                    landingEventId = MeDoc.getMeDocSync().getLandingEvent();
                } catch (LocalDbTask.LocalDbException e) {
                    Timber.e(e);
                }
                if (landingEventId == null) {
                    os = toArray(toErrorMap("No landing event"), null);
                } else {
                    MeDoc meDoc = MeDoc.getCachedMeDocument();
                    PrireRoEvent prireRoEvent = null;
                    // Only the first installed event with this id is used; an id with no installed
                    // events counts as not installed.
                    if (!meDoc.getEventsByEventId(landingEventId).isEmpty()) {
                        prireRoEvent = meDoc.getEventsByEventId(landingEventId).get(0);
                    }
                    if (prireRoEvent == null) {
                        os = toArray(toErrorMap("Landing event not installed"), null);
                    } else {
                        activate(prireRoEvent.getActcode());
                        os = toArray();
                    }
                }
            }
            return os;
        };

        executeAppScriptsWorkers(landingEventOpener, callBackFunction);
    }

    /**
     * Shows the lock screen only when locking is both enabled and set up; otherwise the callback
     * gets the matching error message. On success the error passed is null, and the lock command
     * is deferred until an activity is visible.
     */
    public void lock(AsFunction callbackFunction) {
        AppLockManager appLockManager = AppLockManager.getInstance();

        String error = null;
        if (!appLockManager.isLockEnabled()) {
            error = "App lock is not enabled!";
        } else if (appLockManager.isLockSet()) {
            AppHelper.onActivityVisible((currentFragmentManager) -> appLockManager.fetchLockCommand(LockCommand.SHOW_LOCK, currentFragmentManager));
        } else {
            error = "App lock is not set!";
        }

        executeFunctionOnCurrentEventLoop(callbackFunction, error);
    }

    /**
     * Runs a script on the node of the invitation matching config.actcode. It authenticates
     * against /activate with the invitation's code, builds a temporary event holding only the node
     * URL, event id and returned auth key, then posts the script params to the node script URL at
     * config.path. The invitation adapter is fetched before the supplier is built, so its creation
     * errors are thrown to the caller rather than reported through the callback.
     */
    public void runRemoteAppScript(Map config, @NonNull AsFunction callBackFunction)
            throws IllegalAccessException, InvocationTargetException, InstantiationException {

        JsObjectAdapter<AsAppInvitations> asAppInvitationsAdapter = getInvitations();
        AsAppInvitations asAppInvitations = asAppInvitationsAdapter.getAdaptee();

        // Missing or non-string values become null here, and the supplier then reports "actcode or
        // path missing from the config".
        final String actcode = CouchTyper.toString(config.get("actcode"), null);
        final String path = CouchTyper.toString(config.get("path"), null);
        final Map<String, Object> appScriptParams = CouchTyper.toMap(config.get("params"));

        Supplier<Object[]> remoteScriptRunner = () -> {

            Map<String, String> error;
            Object[] os;
            if (actcode != null && path != null) {
                List<Invitation> appInvitations;
                try {
                    appInvitations = asAppInvitations.getAppInvitations();
                } catch (Exception e) {
                    error = Collections.singletonMap("message", "Unable to load invitations");
                    os = toArray(error);
                    return os;
                }
                final Invitation invite = findInvitation(appInvitations, actcode);
                if (invite == null) {
                    error = Collections.singletonMap("message", "No invitation found with this actcode");
                    os = toArray(error);
                } else {

                    final String authKey;
                    final Response response;

                    try {
                        final Map<String, Object> params = new HashMap<>();
                        params.put("code", invite.actcode);
                        response = PrireRoNode.activateAuth(invite.nodeUrl, invite.eid, params);
                        // Any failure from this request through JSON parsing, including a missing
                        // auth_key field mapping, is caught below and reported as one activation
                        // error.
                        String responseBody = response.body().string();
                        AuthKeyResponse authKeyResponse = ObjectMapperFactory.getObjectMapper().readValue(responseBody, AuthKeyResponse.class);
                        authKey = authKeyResponse.authKey;
                    } catch (Exception e) {
                        PrireRoLog.w(AsApp.class.getSimpleName(), "Unable to call /activate api on node", e);
                        error = Collections.singletonMap("message", "Unable to call /activate api on node");
                        os = toArray(error);
                        return os;
                    }

                    PrireRoEvent prireRoEvent = new PrireRoEvent();
                    prireRoEvent.setNodeUrl(invite.nodeUrl);
                    prireRoEvent.setEventId(invite.eid);
                    prireRoEvent.setServerAuthKey(authKey);

                    String appScriptUrl = PrireRoApi.getNodeAppScriptUrl(prireRoEvent, path);

                    // The temporary event is only used to address and authorise this one request;
                    // it is never activated or stored.
                    RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(appScriptUrl, prireRoEvent, null, false);

                    Map<String, Object> requestParams = new HashMap<>();

                    // Params are sent wrapped under a "params" key; when absent, an empty JSON
                    // object is posted.
                    if (appScriptParams != null) {
                        requestParams.put("params", appScriptParams);
                    }
                    try {
                        Response scriptResponse = remoteUrlLoader.post(requestParams);
                        // A non-success status closes the response before returning so the
                        // connection is released; the body is not read.
                        if (!scriptResponse.isSuccessful()) {
                            scriptResponse.close();
                            error = Collections.singletonMap("message", "unable to execute appscript on node");
                            os = toArray(error);
                            return os;
                        }
                        // The body is parsed as generic JSON (map, list or scalar) and becomes the
                        // second callback argument with a null error.
                        Object remoteScriptResult = ObjectMapperFactory.getObjectMapper().readValue(scriptResponse.body().byteStream(), Object.class);
                        os = toArray(null, remoteScriptResult);
                    } catch (IOException e) {
                        PrireRoLog.w(AsApp.class.getSimpleName(), "Unable to execute appscript on node", e);
                        error = Collections.singletonMap("message", "Unable to execute appscript on node");
                        os = toArray(error);
                    }

                }
            } else {
                error = Collections.singletonMap("message", "actcode or path missing from the config");
                os = toArray(error);
            }

            return os;
        };

        executeAppScriptsWorkers(remoteScriptRunner, callBackFunction);
    }

    /**
     * Activates the invitation's event and arranges for the script at config.path to run once that
     * event is active. The callback fires with (null, null) as soon as activation is requested, so
     * it does not carry the script's result. Script success output is discarded and errors are
     * only logged.
     */
    public void runAppScriptInEvent(Map config, @NonNull AsFunction callBackFunction)
            throws IllegalAccessException, InvocationTargetException, InstantiationException {

        JsObjectAdapter<AsAppInvitations> asAppInvitationsAdapter = getInvitations();
        AsAppInvitations asAppInvitations = asAppInvitationsAdapter.getAdaptee();

        final String actcode = CouchTyper.toString(config.get("actcode"), null);
        final String appScriptPath = CouchTyper.toString(config.get("path"), null);
        final Map<String, Object> appScriptParams = CouchTyper.toMap(config.get("params"));

        Supplier<Object[]> inEventScriptRunner = () -> {

            Map<String, String> error;
            Object[] os;
            if (actcode != null && appScriptPath != null) {
                List<Invitation> appInvitations;
                try {
                    appInvitations = asAppInvitations.getAppInvitations();
                } catch (Exception e) {
                    error = Collections.singletonMap("message", "Unable to load invitations");
                    os = toArray(error, null);
                    return os;
                }
                final Invitation invite = findInvitation(appInvitations, actcode);
                if (invite == null) {
                    error = Collections.singletonMap("message", "No invitation found with this actcode");
                    os = toArray(error, null);
                } else {

                    // The handler is registered before activate is called, so it is already
                    // waiting for the event with this eid and pid when the switch happens.
                    EventHelper.onActiveEvent(invite.eid, invite.pid, (event) -> {

                        AppScriptInfo scriptInfo = new AppScriptInfo();
                        scriptInfo.setJsPath(appScriptPath);
                        scriptInfo.setParams(appScriptParams);

                        AsExecutor.getInstance().runScript(scriptInfo, new OnScriptExecutedCallBack() {
                            @Override
                            public void onSuccessResult(Object resultObj) {

                            }

                            @Override
                            public void onErrorResult(Throwable throwable) {
                                PrireRoLog.e(AsApp.class.getSimpleName(), "Error at execution of AppScript", throwable);
                            }
                        });
                    });

                    activate(invite.actcode);
                    os = toArray(null, null);

                }
            } else {
                error = Collections.singletonMap("message", "actcode or path missing from the config");
                os = toArray(error);
            }

            return os;
        };

        executeAppScriptsWorkers(inEventScriptRunner, callBackFunction);
    }

    /**
     * With no android_package, the url is run as an in-app navigation action with empty render
     * values. With a package, its launch intent is started. A missing intent reports the plain
     * string "could not open app" and false, instead of an error map.
     */
    public void openApp(Map config, @NonNull AsFunction callbackFunction) {
        final String url = CouchTyper.toString(config.get("url"), null);
        final String androidPackage = CouchTyper.toString(config.get("android_package"), null);

        Supplier<Object[]> appOpener = () -> {

            Object[] os;
            if (Strings.isNullOrEmpty(androidPackage)) {
                NavEventsUtils.runAction(url, new RenderValues());
                os = toArray(null, true);
            } else {
                Intent launchIntent = mApp.getPackageManager().getLaunchIntentForPackage(androidPackage);
                if (launchIntent != null) {
                    mApp.startActivity(launchIntent);
                    os = toArray(null, true);
                } else {
                    os = toArray("could not open app", false);
                }
            }
            return os;
        };
        executeAppScriptsWorkers(appOpener, callbackFunction);
    }

    /**
     * Depth-first search: each invitation is checked before its nested invitations, and the first
     * match in list order wins. A null list yields null. actcode must be non-null, since equals is
     * called on it; both callers check this first.
     */
    @Nullable
    private Invitation findInvitation(List<Invitation> invitations, String actcode) {
        if (invitations != null) {
            for (Invitation innerInvite : invitations) {
                if (actcode.equals(innerInvite.actcode)) {
                    return innerInvite;
                } else if (innerInvite.invitations != null) {
                    innerInvite = findInvitation(innerInvite.invitations, actcode);
                    if (innerInvite != null) {
                        return innerInvite;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Switches the app to the event for actcode, throttled to at most one effective switch per
     * five seconds. For example, after a switch at 10,000 ms, a call at 14,000 ms is dropped and
     * one at 15,000 ms proceeds. An installed event from the cached document starts a
     * pending-event sync; otherwise the sync starts from the raw code.
     */
    public static void activate(final String actcode) {
        PrireRoEvent installedEvent = null;

        if (MeDoc.getCachedMeDocument() != null) {
            installedEvent = MeDoc.getCachedMeDocument().getEvent(actcode);
        }

        // The time check runs on the calling thread, but the timestamp is updated only inside the
        // posted runnable and only when a switch really happens. Calls for the already active
        // event never reset the throttle.
        if (System.currentTimeMillis() >= lastActivateExecution + TimeUnit.SECONDS.toMillis(5)) {
            final PrireRoEvent event = installedEvent;
            // Fragment and sync work is posted to the main looper because it changes UI state and
            // may be called from worker threads.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Skips the switch when the installed event equals the currently active one;
                    // an unknown event (null) always proceeds.
                    if (event == null || !event.equals(PrireRoApplication.getInstance().getActiveEvent())) {
                        lastActivateExecution = System.currentTimeMillis();
                        // Clears the event list cache and removes the bottom navigation before the
                        // sync so the new event starts without the previous event's UI state.
                        EventListFragment.clearCache();
                        BottomNavUtils.remove(PrireRoApplication.getInstance().getJsFragmentManager());
                        if (event != null) {
                            SyncFragment.startSyncFragmentWithPendingEvent(event);
                        } else {
                            SyncFragment.startSyncFragmentWithActCode(actcode, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Jackson target for the /activate response body; only the "auth_key" property is mapped, into
     * authKey.
     */
    public static class AuthKeyResponse {
        @JsonProperty(value = "auth_key")
        public String authKey;
    }
}
