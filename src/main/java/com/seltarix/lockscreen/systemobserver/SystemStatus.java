/*
 * Keeps the device state that the observer reports: a Charge, the Wi-Fi level, the phone signal
 * level, and screen and Bluetooth flags. Battery data comes from ACTION_BATTERY_CHANGED intents,
 * either handed in or fetched as the sticky broadcast. Wi-Fi comes from the current connection's
 * RSSI. The observer in the same package writes the screen, Bluetooth and signal values. clone
 * also copies the Charge, so snapshots already handed out do not change with later refreshes.
 */
package com.seltarix.lockscreen.systemobserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.seltarix.lockscreen.util.NetworkUtils;

public final class SystemStatus implements Cloneable{

	private static final String TAG = "SystemStatus";
	private static final boolean DEBUG = false;
	private final int WIFI_NUM_LEVEL = 4;

	private Charge charge;
	private int signalLevel = 0;

	public enum WifiLevelSignalEnum {
		WIFI_LEVEL_SIGNAL_MAX,
		WIFI_LEVEL_SIGNAL_GOOD,
		WIFI_LEVEL_SIGNAL_NOT_GOOD,
		WIFI_LEVEL_SIGNAL_WEAK,
		WIFI_LEVEL_SIGNAL_UNUSABLE,
	}

	private WifiLevelSignalEnum wifiLevel = WifiLevelSignalEnum.WIFI_LEVEL_SIGNAL_UNUSABLE;

	/**
	 * Package-private so the observer can set them directly on screen and Bluetooth broadcasts.
	 */
	boolean isScreenOn = false;
	boolean isBluetoothOn = false;

	public SystemStatus() {
		charge = new Charge();
	}

	public WifiLevelSignalEnum getWifiLevel() {
		return wifiLevel;
	}

	public int getSignalLevel() {
		return signalLevel;
	}

	public boolean isScreenOn() {
		return isScreenOn;
	}

	public boolean isBluetoothOn() {
		return isBluetoothOn;
	}

	public Charge getCharge() {
		return charge;
	}

	public void refreshWifi(Context context) {
		wifiLevel = checkWIFILevel(context);
	}

	/**
	 * Maps the 0..3 bucket from getWifiLevel in rising order, 0 to WEAK up to 3 to MAX. A -1 or
	 * any other value stays UNUSABLE.
	 */
	private WifiLevelSignalEnum checkWIFILevel(Context context) {
		int wifiLevel = getWifiLevel(context);
		WifiLevelSignalEnum returnValue = WifiLevelSignalEnum.WIFI_LEVEL_SIGNAL_UNUSABLE;
		switch (wifiLevel) {
			case 0:
				returnValue = WifiLevelSignalEnum.WIFI_LEVEL_SIGNAL_WEAK;
				break;
			case 1:
				returnValue = WifiLevelSignalEnum.WIFI_LEVEL_SIGNAL_NOT_GOOD;
				break;
			case 2:
				returnValue = WifiLevelSignalEnum.WIFI_LEVEL_SIGNAL_GOOD;
				break;
			case 3:
				returnValue = WifiLevelSignalEnum.WIFI_LEVEL_SIGNAL_MAX;
				break;
		}
		return returnValue;

	}

	/**
	 * Returns -1 when there is no WifiManager, when Wi-Fi is off, or when any call throws.
	 * Otherwise the RSSI is split into WIFI_NUM_LEVEL (4) buckets, giving 0..3.
	 */
	private int getWifiLevel(Context context) {

		try {
			WifiManager wifiManager = (WifiManager) NetworkUtils.getSystemService(context, Context.WIFI_SERVICE);
			if (wifiManager != null && wifiManager.isWifiEnabled()) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int rssi = wifiInfo.getRssi();
				int wifiLevel = WifiManager.calculateSignalLevel(rssi, WIFI_NUM_LEVEL);
				return wifiLevel;

			}
		} catch (Exception e) {
		}
		return -1;
	}

	void setSignalStrength(int signalStrength) {
		this.signalLevel = signalStrength;
	}

	/**
	 * registerReceiver returns the current sticky battery intent, and the empty receiver exists
	 * only so the call can be made before it is unregistered again. If anything fails, the Charge
	 * keeps its old values.
	 */
	public void refreshCharge(Context context) {
		Intent batteryStatus = null;
		try {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

				}
			};
			batteryStatus = context.registerReceiver(receiver, ifilter);
			//注销刚才的
			context.unregisterReceiver(receiver);
		} catch (Throwable e) {
		}
		if (batteryStatus != null) {
			getCharge(batteryStatus);
		}
	}

	/**
	 * Unlike refreshCharge, this passes a null receiver, which fetches the sticky intent without
	 * registering anything. Only the level is updated; the charging flag and type stay as they
	 * were.
	 */
	public void refreshChargeLevel(Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		//不再注册新receiver，直接获取粘性广播
		Intent batteryStatus = context.registerReceiver(null, ifilter);
		if (batteryStatus != null) {
			int currentLevel = batteryStatus.getIntExtra("level", -1);
			int scale = batteryStatus.getIntExtra("scale", -1);
			float chargingValue = (float) currentLevel / (float) scale;
			if (chargingValue < 0) {
				chargingValue = 0.5f;
			} else if (chargingValue > 1) {
				chargingValue = 0.5f;

			}
			charge.setChargingLevel(chargingValue);
		}
	}

	void refreshCharge(Intent batteryStatus) {
		getCharge(batteryStatus);
	}

	/**
	 * A level/scale ratio outside 0..1 falls back to 0.5; for example, level -1 with scale 100
	 * gives -0.01. FULL counts as charging. A USB or AC plug value forces charging on and sets the
	 * type. Any other plug value leaves the type null, so Charge uses its default capacity.
	 */
	private void getCharge(Intent batteryStatus) {
		int currentLevel = batteryStatus.getIntExtra("level", -1);
		int scale = batteryStatus.getIntExtra("scale", -1);
		float chargingValue = (float) currentLevel / (float) scale;
		if (chargingValue < 0) {
			chargingValue = 0.5f;
		} else if (chargingValue > 1) {
			chargingValue = 0.5f;

		}
		boolean fullFlag = false;
		boolean chargingFlag = false;
		int status = batteryStatus.getIntExtra("status", -1);
		if (status == BatteryManager.BATTERY_STATUS_FULL) {
			fullFlag = true;
		}
		if (status == BatteryManager.BATTERY_STATUS_CHARGING || fullFlag) {
			chargingFlag = true;
		}
		int status2 = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		Charge.ChargingType type = null;
		if (status2 == BatteryManager.BATTERY_PLUGGED_USB) {
			type = Charge.ChargingType.USB;
			chargingFlag = true;
		} else if (status2 == BatteryManager.BATTERY_PLUGGED_AC) {
			type = Charge.ChargingType.AC;
			chargingFlag = true;
		}

		charge.setCharging(chargingFlag);
		charge.setChargingType(type);
		charge.setChargingValueAndCalc(chargingValue);

	}

	@Override
	public String toString() {
		return "SystemStatus{" +
				"isScreenOn=" + isScreenOn +
				", charge=" + charge +
				'}';
	}

	/**
	 * Charge holds only primitives and an enum, so its shallow clone is a full copy. The catch is
	 * not reached because both classes implement Cloneable.
	 */
	@Override
	protected SystemStatus clone() {
		SystemStatus clone = null;
		try {
			clone = (SystemStatus) super.clone();
			clone.charge = charge.clone();
		} catch (CloneNotSupportedException e) {

		}
		return clone;
	}



}
