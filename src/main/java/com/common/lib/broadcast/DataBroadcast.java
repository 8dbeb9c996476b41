package com.common.lib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * In-process broadcasts of (action, type, bundle). Sending is allowed from any thread; listeners
 * are always called on the main thread, after the sender's current message has finished.
 */
public class DataBroadcast {

    private static final String EXTRA_TYPE = "data_broadcast_type";
    private static final String EXTRA_BUNDLE = "data_broadcast_bundle";

    private LocalBroadcastManager mManager;
    /**
     * One receiver per listener, so a listener can be unregistered by itself.
     */
    private final Map<DataBroadcasterListener, BroadcastReceiver> mReceivers = new HashMap<>();

    public DataBroadcast(Context context) {
        mManager = LocalBroadcastManager.getInstance(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    /**
     * Registering the same listener again replaces its earlier filter.
     */
    public void registerReceiver(final DataBroadcasterListener listener, IntentFilter filter) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
                listener.onReceive(intent.getAction(), intent.getIntExtra(EXTRA_TYPE, 0),
                        bundle != null ? bundle : new Bundle());
            }
        };
        synchronized (mReceivers) {
            BroadcastReceiver old = mReceivers.put(listener, receiver);
            if (old != null) {
                mManager.unregisterReceiver(old);
            }
        }
        mManager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(DataBroadcasterListener listener) {
        BroadcastReceiver receiver;
        synchronized (mReceivers) {
            receiver = mReceivers.remove(listener);
        }
        if (receiver != null) {
            mManager.unregisterReceiver(receiver);
        }
    }

    public void sendBroadcast(String action, int type) {
        sendBroadcast(action, type, null);
    }

    /**
     * Without a bundle the listeners get an empty one.
     */
    public void sendBroadcast(String action, int type, Bundle bundle) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_TYPE, type);
        if (bundle != null) {
            intent.putExtra(EXTRA_BUNDLE, bundle);
        }
        mManager.sendBroadcast(intent);
    }

    public interface DataBroadcasterListener {
        /**
         * @param action the action sent
         * @param type   the type number given by the sender
         * @param bundle the sender's bundle, or an empty one
         */
        public void onReceive(String action, int type, Bundle bundle);
    }
}
