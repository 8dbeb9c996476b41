/*
 * A singleton enum that registers one broadcast receiver for battery, power, screen, time, Wi-Fi,
 * Bluetooth, phone and SIM actions. It updates a shared SystemStatus and fans each event out to
 * registered listeners. A listener is stored as a SystemStatusChangeListener and receives only the
 * callbacks of the specific listener interfaces it also implements. No events arrive until
 * startObserve registers the receiver, and stopObserve unregisters it along with the signal
 * listener. Battery, time and Wi-Fi events are throttled by last-dispatch timestamps, and
 * callbacks that carry status get a clone, not the live object.
 */
package com.seltarix.lockscreen.systemobserver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public
enum SystemStatusObserver {
    /**
     * The single instance; callers reach the observer through this constant.
     */
    getInstance;

    private static final String TAG = "SystemStatusObserver";
    public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    private static final boolean DEBUG = false;
    /**
     * Minimum gaps in milliseconds between two dispatches of the same throttled event.
     */
    private static final long INTERVAL_BATTERY_CHANGED = 60000;
    private static final long INTERVAL_TIME_TICK = 5000;
    private static final long INTERVAL_WIFI = 5000;

    /**
     * The Context the receiver was registered on, kept so stopObserve unregisters from the same
     * one. It is null while stopped.
     */
    private Context observerContext;
    private PhoneStateListener phoneSignalListener;
    private TelephonyManager signalTelephonyManager;

    /**
     * Live state changed by the receiver and the phone listener. Callers only ever see clones via
     * getSystemStatus.
     */
    private SystemStatus systemStatus = new SystemStatus();

    /*
      system status listener
     */
    private Set<SystemStatusChangeListener> systemStatusChangeListenerSet = new CopyOnWriteArraySet<SystemStatusChangeListener>();
    private BroadcastReceiver sysStatusChangedReceiver;
    private Map<String, Long> systemStatusChangeTimeMap = new ConcurrentHashMap<String, Long>();

    SystemStatusObserver() {
        // Seeding with 0 lets the first event of each kind pass, since now minus 0 exceeds any
        // interval. A key missing from this map would never dispatch.
        systemStatusChangeTimeMap.put(Intent.ACTION_BATTERY_CHANGED, 0L);
        systemStatusChangeTimeMap.put(Intent.ACTION_TIME_TICK, 0L);
        systemStatusChangeTimeMap.put(WifiManager.RSSI_CHANGED_ACTION, 0L);

        // Built once and reused across start/stop cycles, so unregisterReceiver is always given
        // the same instance that was registered.
        sysStatusChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Switching on a null string would throw NullPointerException, so null or empty
                // actions are dropped first.
                if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                switch (intent.getAction()) {
                    case Intent.ACTION_BATTERY_CHANGED:
                        if (checkSystemChangeInterval(intent.getAction(), INTERVAL_BATTERY_CHANGED)) {
                            notifyBatteryChanged(intent);
                        }
                        break;
                    case Intent.ACTION_TIME_TICK:
                        if (checkSystemChangeInterval(intent.getAction(), INTERVAL_TIME_TICK)) {
                            notifyTimeChanged(context);
                        }
                        break;
                    case WifiManager.RSSI_CHANGED_ACTION:
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    case "android.net.wifi.CONFIGURED_NETWORKS_CHANGE":
                        // All three Wi-Fi actions share the RSSI key, so together they trigger at
                        // most one refresh per 5 seconds.
                        if (checkSystemChangeInterval(WifiManager.RSSI_CHANGED_ACTION, INTERVAL_WIFI)) {
                            notifyWifiChanged(context);
                        }
                        break;
                    // Power, screen, phone, Bluetooth, SIM and user-present events skip the
                    // throttle and dispatch on every broadcast.
                    case Intent.ACTION_POWER_CONNECTED:
                        notifyPowerConnected(context);
                        break;
                    case Intent.ACTION_POWER_DISCONNECTED:
                        notifyPowerDisconnected(context);
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        notifyScreenOn();
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        notifyScreenOff();
                        break;
                    case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                        notifyPhoneStateChanged();
                        break;
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        notifyBluetoothChanged(intent);
                        break;

                    // SIM changes go through refreshPhoneSignal and the signal listeners, not
                    // through SystemStatusPhoneStateListener.
                    case ACTION_SIM_STATE_CHANGED:
                        refreshPhoneSignal(context);
                        break;

                    case Intent.ACTION_USER_PRESENT:
                        notifyUserPresent();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Returns true and records the time when more than interval ms have passed since the last
     * accepted event for that key. For example, with battery last accepted at t=100000 and an
     * interval of 60000, an event at 150000 is dropped, while one at 160001 passes and becomes the
     * new mark. Dropped events do not move the mark. Empty or unseeded keys return false.
     */
    private boolean checkSystemChangeInterval(String actionCustom, long interval) {
        if (!TextUtils.isEmpty(actionCustom)
                && (systemStatusChangeTimeMap.containsKey(actionCustom))) {
            long cureentTimeTemp = System.currentTimeMillis();
            long lastSystemChangeTime = systemStatusChangeTimeMap.get(actionCustom);
            if (cureentTimeTemp - lastSystemChangeTime > interval) {
                systemStatusChangeTimeMap.put(actionCustom, cureentTimeTemp);
                return true;
            }
        }
        return false;
    }

    /**
     * Without signal levels, this reports only SIM presence: 0 for absent or unknown, 4 otherwise
     * below API 23.
     */
    private void refreshPhoneSignal(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // On API 23+ a present SIM sends nothing here; levels for that case come from the
        // PhoneStateListener set up in observePhoneSignal.
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_UNKNOWN:
                notifyPhoneSignalStrengthChanged(0);
                break;
            default:
                if (Build.VERSION.SDK_INT < 23) {
                    notifyPhoneSignalStrengthChanged(4);
                }

                break;

        }
    }


    /**
     * Stores the intent's battery data before the listener check, so the status stays current even
     * with no listeners. Each listener gets its own clone.
     */
    private void notifyBatteryChanged(Intent batteryStatus) {

        systemStatus.refreshCharge(batteryStatus);
        if (systemStatusChangeListenerSet == null || systemStatusChangeListenerSet.isEmpty()) {

            return;
        }
        // The set is a CopyOnWriteArraySet, so the loop walks a snapshot, and callbacks may add or
        // remove listeners without disturbing it.
        for (SystemStatusChangeListener listener : systemStatusChangeListenerSet) {
            // Null entries can reach the set through the varargs of addSystemStatusChangeListener,
            // so they are skipped.
            if (listener == null) {
                continue;
            }
            // The specific listener interfaces are separate from SystemStatusChangeListener, so a
            // listener is reached only if its class implements both.
            if (listener instanceof SystemStatusBatteryListener) {
                ((SystemStatusBatteryListener) listener).onBatteryChanged(getSystemStatus());

            }
        }
    }

    private void notifyBluetoothChanged(Intent intent) {

        // A missing extra reads as ERROR and lands in the default branch, which means off.
        int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        switch (extra) {
            case BluetoothAdapter.STATE_OFF:
                systemStatus.isBluetoothOn = false;
                break;
            case BluetoothAdapter.STATE_ON:
                systemStatus.isBluetoothOn = true;
                break;
            default:
                // 10-15
                systemStatus.isBluetoothOn = false;
                break;
        }
        if (systemStatusChangeListenerSet == null || systemStatusChangeListenerSet.isEmpty()) {

            return;
        }
        for (SystemStatusChangeListener listener : systemStatusChangeListenerSet) {
            if (listener == null) {
                continue;
            }
            if (listener instanceof SystemStatusBluetoothListener) {
                ((SystemStatusBluetoothListener) listener)
                        .onBluetoothChanged(systemStatus.isBluetoothOn);

            }
        }
    }

    /**
     * Queries WifiManager directly rather than reading the broadcast, so the level reflects the
     * connection at dispatch time.
     */
    private void notifyWifiChanged(Context context) {

        systemStatus.refreshWifi(context);
        if (systemStatusChangeListenerSet == null || systemStatusChangeListenerSet.isEmpty()) {

            return;
        }
        for (SystemStatusChangeListener listener : systemStatusChangeListenerSet) {
            if (listener == null) {
                continue;
            }
            if (listener instanceof SystemStatusWifiListener) {
                ((SystemStatusWifiListener) listener).onWifiChanged(getSystemStatus());

            }
        }
    }

    /**
     * The time strings are built only when listeners exist. Elements 0 and 1 of the array become
     * the two onTimeChanged arguments.
     */
    private void notifyTimeChanged(Context context) {
        if (systemStatusChangeListenerSet == null || systemStatusChangeListenerSet.isEmpty()) {

            return;
        }
        String[] timeStrArray = SystemStatusUtil.getTimeStr(context);
        for (SystemStatusChangeListener listener : systemStatusChangeListenerSet) {

            if (listener == null) {
                continue;
            }
            if (listener instanceof SystemStatusTimeListener) {
                ((SystemStatusTimeListener) listener).onTimeChanged(timeStrArray[0], timeStrArray[1]);

            }
        }
    }

    /**
     * Re-reads the battery from the sticky broadcast instead of waiting for the throttled battery
     * broadcast, so the plug state is current when listeners run.
     */
    private void notifyPowerDisconnected(Context context) {

        systemStatus.refreshCharge(context);
        if (systemStatusChangeListenerSet == null || systemStatusChangeListenerSet.isEmpty()) {

            return;
        }
        for (SystemStatusChangeListener listener : systemStatusChangeListenerSet) {
            if (listener == null) {
                continue;
            }
            if (listener instanceof SystemStatusPowerConnectedListener) {
                ((SystemStatusPowerConnectedListener) listener).onPowerDisconnected(getSystemStatus());

            }
        }
    }

    /**
     * Does the same refresh as notifyPowerDisconnected; both callbacks live on
     * SystemStatusPowerConnectedListener.
     */
    private void notifyPowerConnected(Context context) {

        systemStatus.refreshCharge(context);
        if (systemStatusChangeListenerSet == null || systemStatusChangeListenerSet.isEmpty()) {

            return;
        }
        for (SystemStatusChangeListener listener : systemStatusChangeListenerSet) {
            if (listener == null) {
                continue;
            }
            if (listener instanceof SystemStatusPowerConnectedListener) {
                ((SystemStatusPowerConnectedListener) listener).onPowerConnected(getSystemStatus());

            }
        }
    }

    /**
     * The flag is set before dispatch, so a getSystemStatus call from inside onScreenOn already
     * sees it.
     */
    private void notifyScreenOn() {
        systemStatus.isScreenOn = true;
        if (systemStatusChangeListenerSet == null || systemStatusChangeListenerSet.isEmpty()) {

            return;
        }
        for (SystemStatusChangeListener listener : systemStatusChangeListenerSet) {
            if (listener == null) {
                continue;
            }
            if (listener instanceof SystemStatusScreenListener) {
                ((SystemStatusScreenListener) listener).onScreenOn();

            }
        }
    }

    private void notifyScreenOff() {
        systemStatus.isScreenOn = false;
        if (systemStatusChangeListenerSet == null || systemStatusChangeListenerSet.isEmpty()) {

            return;
        }
        for (SystemStatusChangeListener listener : systemStatusChangeListenerSet) {
            if (listener == null) {
                continue;
            }
            if (listener instanceof SystemStatusScreenListener) {
                ((SystemStatusScreenListener) listener).onScreenOff();

            }
        }
    }

    /**
     * Carries no data and updates no SystemStatus field.
     */
    private void notifyPhoneStateChanged() {
        if (systemStatusChangeListenerSet == null || systemStatusChangeListenerSet.isEmpty()) {

            return;
        }
        for (SystemStatusChangeListener listener : systemStatusChangeListenerSet) {
            if (listener == null) {
                continue;
            }
            if (listener instanceof SystemStatusPhoneStateListener) {
                ((SystemStatusPhoneStateListener) listener).onPhoneStateChanged();

            }
        }
    }

    /**
     * Receives 0 or 4 from refreshPhoneSignal, or SignalStrength.getLevel() on API 23+. The value
     * is stored before any listener reads it.
     */
    private void notifyPhoneSignalStrengthChanged(int signalStrength) {

        systemStatus.setSignalStrength(signalStrength);
        if (systemStatusChangeListenerSet == null || systemStatusChangeListenerSet.isEmpty()) {

            return;
        }
        for (SystemStatusChangeListener listener : systemStatusChangeListenerSet) {
            if (listener == null) {
                continue;
            }
            if (listener instanceof SystemStatusPhoneSignalListener) {
                ((SystemStatusPhoneSignalListener) listener).onPhoneSignalChanged(getSystemStatus());

            }
        }
    }

    /**
     * Dispatches without touching SystemStatus.
     */
    private void notifyUserPresent() {

        if (systemStatusChangeListenerSet == null || systemStatusChangeListenerSet.isEmpty()) {

            return;
        }
        for (SystemStatusChangeListener listener : systemStatusChangeListenerSet) {
            if (listener == null) {
                continue;
            }
            if (listener instanceof SystemStatusUserPresentListener) {
                ((SystemStatusUserPresentListener) listener).onUserPresent();

            }
        }
    }

    /**
     * Calls stopObserve first so a repeated start does not register the receiver or the phone
     * listener twice. Screen and Bluetooth flags are seeded from the current system state because
     * their broadcasts only report changes; the Bluetooth flag stays unchanged when the device has
     * no adapter. Registering for ACTION_BATTERY_CHANGED also delivers the current sticky battery
     * intent to the receiver at once.
     */
    public void startObserve(Context context) {
        stopObserve();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        systemStatus.isScreenOn = pm.isScreenOn();
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            systemStatus.isBluetoothOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
        }

        observerContext = context;
        IntentFilter sysStatusFilter = new IntentFilter();
        sysStatusFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        sysStatusFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        sysStatusFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        sysStatusFilter.addAction(Intent.ACTION_SCREEN_ON);
        sysStatusFilter.addAction(Intent.ACTION_SCREEN_OFF);
        sysStatusFilter.addAction(Intent.ACTION_TIME_TICK);
        sysStatusFilter.addAction(Intent.ACTION_USER_PRESENT);
        sysStatusFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        sysStatusFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        sysStatusFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        sysStatusFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        sysStatusFilter.addAction("android.net.wifi.CONFIGURED_NETWORKS_CHANGE");
        sysStatusFilter.addAction(ACTION_SIM_STATE_CHANGED);

        observerContext.registerReceiver(sysStatusChangedReceiver, sysStatusFilter);

        observePhoneSignal(context);
    }


    /**
     * Below API 23, only SIM presence is reported: once now, and again on each SIM-state
     * broadcast. From API 23, the listener reports SignalStrength.getLevel() while a SIM is
     * present, and 0 when the SIM is absent or unknown. The manager is kept so stopObserve can
     * pass LISTEN_NONE to the same one.
     */
    private void observePhoneSignal(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            refreshPhoneSignal(context);
        } else {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneSignalListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    switch (telephonyManager.getSimState()) {
                        case TelephonyManager.SIM_STATE_ABSENT:
                        case TelephonyManager.SIM_STATE_UNKNOWN:
                            notifyPhoneSignalStrengthChanged(0);
                            break;
                        default:
                            if (Build.VERSION.SDK_INT >= 23) {
                                notifyPhoneSignalStrengthChanged(signalStrength.getLevel());
                            }
                            break;

                    }

                }
            };
            signalTelephonyManager = telephonyManager;
            telephonyManager.listen(phoneSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * and the catch absorbs that. Fields are cleared afterwards, so a second stopObserve,
     * including the one startObserve makes, does nothing.
     */
    public void stopObserve() {
        try {
            if (observerContext != null) {
                observerContext.unregisterReceiver(sysStatusChangedReceiver);
            }
        } catch (Exception e) {
        }
        observerContext = null;
        if (signalTelephonyManager != null && phoneSignalListener != null) {
            signalTelephonyManager.listen(phoneSignalListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneSignalListener = null;
        signalTelephonyManager = null;
    }

    /**
     * Set semantics ignore duplicates, and an empty or null array is a no-op.
     */
    public void addSystemStatusChangeListener(SystemStatusChangeListener... listener) {
        if (listener != null && listener.length > 0) {
            Collections.addAll(systemStatusChangeListenerSet, listener);
        }
    }

    /**
     * Removing an item that is not registered is a no-op.
     */
    public void removeSystemStatusChangeListener(SystemStatusChangeListener... listener) {
        if (listener != null && listener.length > 0) {
            for (SystemStatusChangeListener item : listener) {
                systemStatusChangeListenerSet.remove(item);
            }
        }
    }

    // get
    public SystemStatus getSystemStatus() {
        // Returns a fresh copy on each call, so callers can keep or change it without affecting
        // the observer's state or other listeners' copies.
        return systemStatus.clone();
    }

}
