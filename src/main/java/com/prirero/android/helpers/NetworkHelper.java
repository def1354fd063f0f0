package com.prirero.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.prirero.android.PrireRoApplication;

/**
 * The device's network state.
 */
public final class NetworkHelper {
    private static final String TAG = NetworkHelper.class.getSimpleName();

    private NetworkHelper() {}

    /**
     * True when a network is connected.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) PrireRoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The Wi-Fi MAC address ("aa:bb:cc:dd:ee:ff"), or null when there is no Wi-Fi.
     */
    public static String getWifiMacAddress() {
        WifiManager wifiManager = (WifiManager) PrireRoApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        return info != null ? info.getMacAddress() : null;
    }
}
