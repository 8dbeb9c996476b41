package com.qihoo360.mobilesafe.telephonydefault;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.qihoo360.mobilesafe.telephonyInterface.DualPhoneStateListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Telephony for a single card over the platform TelephonyManager. Events are reported as card 0
 * (TelephoneEnvInterface.CARD_ID1).
 */
public class DoubleTelephonyManager {
    private TelephonyManager mTelephonyManager;
    private final Map<DualPhoneStateListener, PhoneStateListener> mListeners = new HashMap<DualPhoneStateListener, PhoneStateListener>();

    public DoubleTelephonyManager(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * NETWORK_TYPE_UNKNOWN when there is no telephony or the phone state may not be read.
     */
    public int getNetworkType() {
        try {
            return mTelephonyManager.getNetworkType();
        } catch (Exception e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    public int getDataState() {
        try {
            return mTelephonyManager.getDataState();
        } catch (Exception e) {
            return TelephonyManager.DATA_DISCONNECTED;
        }
    }

    public int getCallState() {
        try {
            return mTelephonyManager.getCallState();
        } catch (Exception e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    public void listen(PhoneStateListener listener, int events) {
        mTelephonyManager.listen(listener, events);
    }

    /**
     * The DualPhoneStateListener flags equal the platform ones, so events is passed on as it is.
     * Listening again replaces the listener's earlier events; LISTEN_NONE stops it. Only the call
     * state reaches the listener: it is the one event callers listen for.
     */
    public synchronized void listen(final DualPhoneStateListener listener, int events) {
        PhoneStateListener old = mListeners.remove(listener);
        if (old != null) {
            mTelephonyManager.listen(old, PhoneStateListener.LISTEN_NONE);
        }
        if (events == DualPhoneStateListener.LISTEN_NONE) {
            return;
        }
        PhoneStateListener platform = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                listener.onCallStateChanged(state, incomingNumber, 0);
            }
        };
        mTelephonyManager.listen(platform, events);
        mListeners.put(listener, platform);
    }
}
