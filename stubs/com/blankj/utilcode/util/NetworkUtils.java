// Stand-in for the utilcode library's NetworkUtils: Wi-Fi state from the ConnectivityManager.
package com.blankj.utilcode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.AppContextHolder;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** The active network is Wi-Fi and connected. */
    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.INSTANCE.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
