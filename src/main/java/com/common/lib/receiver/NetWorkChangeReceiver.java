/*
 * Collapses bursts of connectivity broadcasts into one update. Each onReceive cancels any pending
 * runnable on the handler and reposts it 1500 ms later. When the runnable finally runs, it stores
 * the current connectivity state in AbsAppContext.networkState and then sends
 * ACTION_NETWORK_CHANGED through the app broadcast.
 */
package com.common.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.common.lib.appcompat.AbsAppContext;
import com.common.lib.common.NetworkState;

public class NetWorkChangeReceiver extends BroadcastReceiver {

    public static final String TAG = NetWorkChangeReceiver.class.getSimpleName();
    public NetworkRunnalbe networkRunnable;
    Handler handler = new Handler();

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        if (networkRunnable == null)
            networkRunnable = new NetworkRunnalbe(context);
        handler.removeCallbacks(networkRunnable);
        handler.postDelayed(networkRunnable, 1500);
    }

    public static class NetworkRunnalbe implements Runnable {
        private Context mContext;

        public NetworkRunnalbe(Context context) {
            this.mContext = context;
        }

        @Override
        public void run() {
            try {
                AbsAppContext.networkState.setNetworkType(NetworkState.getConnectivityState(mContext));
                AbsAppContext.getBroadcast().sendBroadcast("ACTION_NETWORK_CHANGED", 1048576);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
