/*
 * Shows a yes/no dialog with the broadcast's title and message. Yes requests the coarse location
 * permission from the activity, and No reports a beacon initialisation error. The activity passes
 * the permission result back through onRequestPermissionsResult: a grant starts the beacons
 * dispatcher, and a refusal reports the same error.
 */
package com.prirero.android;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.prirero.android.appscripts.core.context.AsBeaconsManager;
import com.prirero.android.dialogs.YesNoDialog;
import com.prirero.android.services.ServiceManager;

/**
 * Explains why beacons need the location permission (the broadcast's title and message), asks for it, and starts the
 * beacons dispatcher once it is granted.
 */
public class RequestPermissionsAndStartBeaconServiceReceiver extends BroadcastReceiver {
    public static final String START_BEACON_SERVICE =
            "com.prirero.android.RequestPermissionsAndStartBeaconServiceReceiver.START_BEACON_SERVICE";
    private static final int REQUEST_COARSE_LOCATION = 1017;

    private final Activity activity;

    public RequestPermissionsAndStartBeaconServiceReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new YesNoDialog().showSelf(intent.getStringExtra("title"), intent.getStringExtra("message"),
                (dialog, which) -> ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_COARSE_LOCATION),
                (dialog, which) -> AsBeaconsManager.onInitializationError("Location permission refused."));
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // The activity forwards every permission result, so only this receiver's request code is
        // handled.
        if (requestCode != REQUEST_COARSE_LOCATION) {
            return;
        }
        // Only one permission is requested, so index 0 holds its answer. An empty array, as
        // Android returns for an interrupted request, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ServiceManager.getInstance().startBeaconsDispatcherService();
        } else {
            AsBeaconsManager.onInitializationError("Location permission refused.");
        }
    }
}
