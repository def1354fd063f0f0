/*
 * Bridges scripts to beacon scanning: createRadar and createVirtualBeacon build script-visible
 * objects through the JS engine and configure them from a plain map, while removeRadar and
 * stopVirtualBeacon stop them again. initialize and shutdown start or stop the dispatcher service
 * through ServiceManager and keep the script callbacks in static fields, so the latest call's
 * callback is the one the static on... hooks fire, shared by every instance. A static Bluetooth
 * state receiver, registered when the class is first initialized, maps adapter on and off changes
 * onto the detection enabled and disabled callbacks.
 */
package com.prirero.android.appscripts.core.context;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsPendingFunction;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.model.AsRadar;
import com.prirero.android.appscripts.core.model.AsVirtualBeacon;
import com.prirero.android.appscripts.rhino.model.RhinoAsRadar;
import com.prirero.android.appscripts.rhino.model.RhinoAsVirtualBeacon;
import com.prirero.android.dialogs.YesNoDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.services.ServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import timber.log.Timber;

public class AsBeaconsManager extends JsAwareObject {

    private static final long serialVersionUID = 4082151933218813329L;

    /**
     * Reads id, uuid and shouldMonitorBTLE without checks; a missing key reaches
     * initializeTrackedRegion as null, and a value of another type fails the cast with
     * ClassCastException.
     */
    public JsObjectAdapter<AsRadar> createRadar(final Map radarData) throws IllegalAccessException, InstantiationException,
            InvocationTargetException {
        String radarId = (String) radarData.get("id");
        String uuid    = (String) radarData.get("uuid");
        Boolean shouldMonitorBtle = (Boolean) radarData.get("shouldMonitorBTLE");

        /* See AsRadar.initializeTrackedRegion() */
        JsObjectAdapter<AsRadar> radarAdapter = getJsEngine().newObject(AsRadar.class);
        // The engine creates the wrapper and its Java object together; the tracked region is set
        // on the adaptee, so the adapter is already configured when the script receives it.
        AsRadar radar = radarAdapter.getAdaptee();
        radar.initializeTrackedRegion(radarId, uuid, shouldMonitorBtle);

        return radarAdapter;
    }

    /**
     * Unlike createRadar, a null map or a null useBTLE fails at once with a VerifyException, while
     * identifier and uuid may still be null.
     */
    public @NonNull JsObjectAdapter<AsVirtualBeacon> createVirtualBeacon(final Map virtualBeaconData)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {
        Verify.verifyNotNull(virtualBeaconData, "virtualBeaconData is NULL!");

        String  identifier = (String) virtualBeaconData.get("identifier");
        String  uuid       = (String) virtualBeaconData.get("uuid");
        Boolean useBtle    = (Boolean) virtualBeaconData.get("useBTLE");

        // useBTLE is unboxed by the if below, so without this check a null would surface there as
        // a NullPointerException.
        Verify.verifyNotNull(useBtle, "useBTLE is NULL!");

        final JsObjectAdapter<AsVirtualBeacon> asVirtualBeaconAdapter = getJsEngine().newObject(AsVirtualBeacon.class);
        final AsVirtualBeacon asVirtualBeacon = asVirtualBeaconAdapter.getAdaptee();

        asVirtualBeacon.initialize(identifier, uuid);

        // BLE advertising never receives major or minor; beacon advertising gets both as decimal
        // strings.
        if (useBtle) {
            asVirtualBeacon.advertiseWithBle();
        }
        else {
            int major = 0;
            int minor = 0;

            // An absent key keeps 0; a present value must be a Number and is truncated by
            // intValue, e.g. 7.9 becomes 7 and is later stored as "7".
            if (virtualBeaconData.get("major")!=null) major = ((Number)virtualBeaconData.get("major")).intValue();
            if (virtualBeaconData.get("minor")!=null) minor = ((Number)virtualBeaconData.get("minor")).intValue();

            asVirtualBeacon.advertiseWithBeacon();
            asVirtualBeacon.setMajor(String.valueOf(major));
            asVirtualBeacon.setMinor(String.valueOf(minor));
        }

        return asVirtualBeaconAdapter;
    }

    public void removeRadar(final RhinoAsRadar radarToRemove) {
        radarToRemove.removeAllEventListeners();
        radarToRemove.stop();
    }

    public void stopVirtualBeacon(final RhinoAsVirtualBeacon asVirtualBeacon) {
        asVirtualBeacon.stop();
    }

    // region JS Functions
    public void initialize(Map initData, @NonNull final AsFunction callbackFunc) {

        // A null callback is only logged; the method still continues and stores whatever
        // toPendingFunction returns for it.
        if (callbackFunc==null) {
            Timber.e("Unable to perform ctx.event.ibeacons.initialize() : call-back function is missing");
        }

        // Stored statically, replacing any earlier initialize callback; every outcome below
        // reports through it, as do onBeaconServiceFullyInitialized and onInitializationError
        // later.
        mOnInitializeFunction = toPendingFunction(callbackFunc);

        // A dispatcher that is already running is not started again; the callback gets a message
        // instead.
        if (mSmgr.isBeaconsDispatcherStarted()) {
            mOnInitializeFunction.trigger("Already initialized");
        }
        else {
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mApp);
            // This setting defaults to true when unset, so scanning stays allowed until it is
            // explicitly turned off.
            boolean beaconScanningNotForbidden = sharedPref.getBoolean("beacons_scanning", true);

            if (beaconScanningNotForbidden) {
                boolean backgroundScanningAllowed = sharedPref.getBoolean("beacons_background_scanning", true);

                // While the service manager reports sleeping, the separate background setting can
                // veto the start.
                if (mSmgr.isSleeping() && !backgroundScanningAllowed) {
                    mOnInitializeFunction.trigger("Disabled by user settings in background.");
                }
                else if (DeviceHelper.isBluetoothOn(mApp)){
                    // From Marshmallow on, coarse location must be granted at runtime; if it is
                    // held the service starts here, otherwise the permission request and start are
                    // handed to a broadcast receiver.
                    if (DeviceHelper.isMarshmallow()) {
                        if (AppHelper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            mSmgr.startBeaconsDispatcherService();
                        }
                        else {
                            /*
                            The dialog texts come from the init data passed by JS,
                            see RequestPermissionsAndStartBeaconServiceReceiver
                            */

                            Map<String, String> explanationDialog = CouchTyper.toMap(initData.get("explanation_dialog"));

                            // An empty dialog map ends initialization with an error message
                            // instead of prompting.
                            if (explanationDialog.isEmpty()) {
                                mOnInitializeFunction.trigger("explanation_dialog is missing");
                            }
                            else {
                                // start the service from a Receiver
                                final Intent checkPermissionsAndStartBeaconService = new Intent("com.prirero.android.RequestPermissionsAndStartBeaconServiceReceiver.START_BEACON_SERVICE");
                                // Rhino value -> Java String
                                checkPermissionsAndStartBeaconService.putExtra("title", org.mozilla.javascript.Context.toString(explanationDialog.get("title")));
                                checkPermissionsAndStartBeaconService.putExtra("message", org.mozilla.javascript.Context.toString(explanationDialog.get("message")));
                                // A local broadcast reaches only receivers in this process; on
                                // this path the initialize callback is not triggered here.
                                LocalBroadcastManager.getInstance(mApp).sendBroadcast(checkPermissionsAndStartBeaconService);
                            }
                        }
                    }
                    else {
                        // ask the user to allow beacon scanning unless already allowed
                        boolean beaconScanningAllowedByUser = sharedPref.getBoolean("beacons_scanning", false);

                        // This read defaults to false, unlike the one above, so an unset key leads
                        // to the dialog; once the user answers, the stored value decides both
                        // reads.
                        if (beaconScanningAllowedByUser) {
                            mSmgr.startBeaconsDispatcherService();
                        }
                        else {
                            Map<String, String> enableBluetoothDialog = CouchTyper.toMap(initData.get("enable_bluetooth_dialog"));

                            if (enableBluetoothDialog.isEmpty()) {
                                mOnInitializeFunction.trigger("enable_bluetooth_dialog is missing");
                            }
                            else {
                                String title   = CouchTyper.toString(enableBluetoothDialog.get("title"));
                                String message = CouchTyper.toString(enableBluetoothDialog.get("message"));

                                // Yes starts the service and stores true; No reports the rejection
                                // and stores false, so the next initialize call ends at "Disabled
                                // by user settings." without asking again.
                                DialogInterface.OnClickListener onYesListener = (dialog, which) -> {
                                    mSmgr.startBeaconsDispatcherService();
                                    sharedPref.edit().putBoolean("beacons_scanning", true).apply();
                                };

                                DialogInterface.OnClickListener onNoListener = (dialog, which) -> {
                                    mOnInitializeFunction.trigger("Rejected by user settings.");
                                    sharedPref.edit().putBoolean("beacons_scanning", false).apply();
                                };

                                new YesNoDialog().showSelf(title, message, onYesListener, onNoListener);
                            }
                        }
                    }
                }
                else {
                    mOnInitializeFunction.trigger("Bluetooth is off. It's required.");
                }
            }
            else {
                mOnInitializeFunction.trigger("Disabled by user settings.");
            }
        }
    }

    /**
     * Mirrors initialize: the callback replaces any earlier one and fires at once when already
     * stopped, or later through onBeaconServiceReleased or onShutdownError.
     */
    public void shutdown(final AsFunction callbackFunc) {
        mOnShutdownFunction = toPendingFunction(callbackFunc);

        if (mSmgr.isBeaconsDispatcherStopped()) {
            mOnShutdownFunction.trigger("Already shutdown");
        }
        else {
            mSmgr.stopBeaconsDispatcherService();
        }
    }

    /**
     * Only one enabled and one disabled listener exist; each call replaces the previous one for
     * all instances.
     */
    public void setDetectionEnabledListener(final AsFunction callbackFunc) {
        mDetectionEnabledFunction = toPendingFunction(callbackFunc);
    }

    public void setDetectionDisabledListener(final AsFunction callbackFunc) {
        mDetectionDisabledFunction = toPendingFunction(callbackFunc);
    }
    // endregion

    // region private static members
    private static AsPendingFunction mOnInitializeFunction;
    private static AsPendingFunction mOnShutdownFunction;
    private static AsPendingFunction mDetectionEnabledFunction;
    private static AsPendingFunction mDetectionDisabledFunction;
    // endregion

    // region protected members
    protected final ServiceManager mSmgr = ServiceManager.getInstance();
    // endregion

    public static void onBeaconServiceFullyInitialized() {
        // Each static hook does nothing until initialize, shutdown or a listener setter has stored
        // the matching callback.
        if (mOnInitializeFunction !=null) mOnInitializeFunction.trigger();
    }

    public static void onInitializationError(Object errorObj) {
        if (mOnInitializeFunction !=null) mOnInitializeFunction.trigger(errorObj);
    }

    public static void onBeaconServiceReleased() {
        if (mOnShutdownFunction !=null) mOnShutdownFunction.trigger();
    }

    public static void onShutdownError(Object errorObj) {
        if (mOnShutdownFunction !=null) mOnShutdownFunction.trigger(errorObj);
    }

    /**
     * Static, so one receiver serves the whole class no matter how many managers exist.
     */
    private static BroadcastReceiver bluetoothOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // Defaulting to ERROR means an intent without the extra matches neither branch;
                // intermediate states such as turning on or off are ignored as well.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                if (state == BluetoothAdapter.STATE_OFF) {
                    Timber.w("Bluetooth tuned OFF: notifying JS via .onDetectionDisabled()");
                    onDetectionDisabled();
                }
                else if (state == BluetoothAdapter.STATE_ON) {
                    PrireRoApplication app = PrireRoApplication.getInstance();
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
                    // Turning Bluetooth on re-enables detection only when the scanning setting
                    // (default true) allows it, whereas turning it off always notifies.
                    boolean beaconScanningAllowed = sharedPref.getBoolean("beacons_scanning", true);

                    if (beaconScanningAllowed) {
                        Timber.w("Bluetooth tuned ON: notifying JS via .onDetectionEnabled()");
                        onDetectionEnabled();
                    }
                    else {
                        Timber.w("Beacons scanning forbidden: doing nothing");
                    }
                }
            }
        }
    };

    static {
        // Runs once, when the class is first initialized, and registers on the application
        // context. It is never unregistered.
        PrireRoApplication app = PrireRoApplication.getInstance();
        app.registerReceiver(bluetoothOnOffReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public static void onDetectionEnabled() {
        if (mDetectionEnabledFunction!=null) {
            mDetectionEnabledFunction.trigger();
        }
    }

    public static void onDetectionDisabled() {
        if (mDetectionDisabledFunction!=null) {
            mDetectionDisabledFunction.trigger();
        }
    }
}
