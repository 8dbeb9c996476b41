/*
 * Keeps the last known connection type in a volatile field, so a write on one thread is seen by
 * reads on others. The static helpers ask ConnectivityManager for the current network each time
 * they are called and map it to 0, 1 or 2.
 */
package com.common.lib.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Last known connection type: 0 none, 1 mobile (or any other non-wifi link), 2 wifi.
 */
public class NetworkState {

    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_MOBILE = 1;
    private static final int NETWORK_WIFI = 2;

    private volatile int mNetworkType;

    public NetworkState(int networkType) {
        mNetworkType = networkType;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(int networkType) {
        mNetworkType = networkType;
    }

    /**
     * Reads the active network now: 0 when there is none or it is not connected, 2 for wifi, 1
     * otherwise.
     */
    @SuppressWarnings("deprecation")
    public static int getConnectivityState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any connected type other than wifi, ethernet for example, counts as mobile.
        return NETWORK_MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Both wifi and mobile count as available.
        return getConnectivityState(context) != NETWORK_NONE;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the state is reported as no network.
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }
}
