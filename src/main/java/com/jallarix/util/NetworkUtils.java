/*
 * Each check asks ConnectivityManager for the active network and reads its type and connection
 * state; if there is no manager, that counts as no network.
 */
package com.jallarix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network's kind and state. Needs ACCESS_NETWORK_STATE.
 */
@SuppressLint("MissingPermission")
public class NetworkUtils {

    /**
     * 1 for WIFI, 2 for a mobile network, 0 when no network is active.
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return 0;
        }
        // Only the type is checked here, not isConnected, so an active WIFI network that is not
        // yet connected still gives 1. Other types, such as Ethernet, fall through to 0.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 0;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
