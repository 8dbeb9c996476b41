package com.qihoo360.mobilesafe.telephonyInterface;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

/**
 * Every callback has an empty default body, so a subclass overrides only the events it asked for.
 * The class is abstract with no abstract methods, which means it cannot be created directly; use a
 * subclass or an anonymous class. Unlike the platform PhoneStateListener, each callback takes a
 * phoneId that tells which card the event belongs to.
 */
public abstract class DualPhoneStateListener {

	/**
	 * Each flag is a separate power of two, so a subscription is the bitwise OR of the wanted
	 * flags. For example, LISTEN_CALL_STATE | LISTEN_DATA_CONNECTION_STATE = 0x20 | 0x40 = 0x60.
	 * LISTEN_NONE (0) subscribes to nothing. The values match PhoneStateListener's LISTEN_*
	 * constants bit for bit, so a mask means the same with either set. New flags must use an
	 * unused bit, or they would overlap an existing event.
	 */
	public static final int LISTEN_NONE = 0x00000000;

	/**
	 * Listen for service state changes including outside state, roaming state,
	 * and network type changes. This does not report SignalStrength changes.
	 */
	public static final int LISTEN_SERVICE_STATE = 0x00000001;

	/** Listen for signal strength changes. */
	public static final int LISTEN_SIGNAL_STRENGTH = 0x00000002;

	/**
	 * Listen for changes to the message-waiting indicator. Example: a provider
	 * can send a special message indicating that voicemail is available and
	 * that the user should check it. At that point, a message indicator should
	 * be displayed. When the user has listened to all the new messages, the
	 * message waiting indicator is changed to false.
	 */
	public static final int LISTEN_MESSAGE_WAITING_INDICATOR = 0x00000004;

	/**
	 * Listen for changes to the call-forwarding indicator. This method is also
	 * notified on changes to the call-forwarding affect which represents a
	 * provider-specific policy, used to suppress display of call-forwarding
	 * indicators. Example: a provider can send an explicit message indicating
	 * that a call forwarding exists for line one but that the indicator should
	 * not be displayed.
	 */
	public static final int LISTEN_CALL_FORWARDING_INDICATOR = 0x00000008;

	/** Listen to changes to LAC and CID. */
	public static final int LISTEN_CELL_LOCATION = 0x00000010;

	/** Listen to changes in call state. */
	public static final int LISTEN_CALL_STATE = 0x00000020;


	/** Listen to data connection state. */
	public static final int LISTEN_DATA_CONNECTION_STATE = 0x00000040;

	/** Listen to data activity. */
	public static final int LISTEN_DATA_ACTIVITY = 0x00000080;

	/** listen to multiple signal strength changed */
	public static final int LISTEN_SIGNAL_STRENGTHS = 0x00000100;

	/**
	 * Callback invoked when device service state changes.
	 */
	public void onServiceStateChanged(ServiceState serviceState,int phoneId) {
	}

	/**
	 * Callback invoked when network signal strength changes.
	 */
	public void onSignalStrengthChanged(int asu,int phoneId) {
	}

	/**
	 * Callback invoked when the message-waiting indicator changes.
	 */
	public void onMessageWaitingIndicatorChanged(boolean mwi,int phoneId) {
	}

	/**
	 * Callback invoked when the call-forwarding indicator changes.
	 */
	public void onCallForwardingIndicatorChanged(boolean cfi,int phoneId) {
	}

	/**
	 * Callback invoked when device cell location changes.
	 */
	public void onCellLocationChanged(CellLocation location,int phoneId) {
	}

	/**
	 * Callback invoked when connection state changes.
	 *
	 * @see TelephonyManager#CALL_STATE_IDLE
	 * @see TelephonyManager#CALL_STATE_RINGING
	 * @see TelephonyManager#CALL_STATE_OFFHOOK
	 */
	public void onCallStateChanged(int state, String incomingNumber,int phoneId) {
	}

	/**
	 * Callback invoked when connection state changes.
	 *
	 * @see TelephonyManager#DATA_DISCONNECTED
	 * @see TelephonyManager#DATA_CONNECTING
	 * @see TelephonyManager#DATA_CONNECTED
	 * @see TelephonyManager#DATA_SUSPENDED
	 */
	public void onDataConnectionStateChanged(int state,int phoneId) {
	}

	/**
	 * Callback invoked when data activity state changes.
	 *
	 * @see TelephonyManager#DATA_ACTIVITY_NONE
	 * @see TelephonyManager#DATA_ACTIVITY_IN
	 * @see TelephonyManager#DATA_ACTIVITY_OUT
	 * @see TelephonyManager#DATA_ACTIVITY_INOUT
	 * @see TelephonyManager#DATA_ACTIVITY_DORMANT
	 */
	public void onDataActivity(int direction,int phoneId) {
	}

	/**
     * Callback invoked when network signal strengths change.
     *
     * A single SignalStrength always contains a complete representation of the signal
     * strength for each associated radio technology.
     *
     * Note: In the case of Asynchronous Service Modes as seen in some CDMA/EVDO networks
     * a SignalStrength may contain measurements for multiple radio technologies.
     *
     * @param signalStrengths is the representative signal strength
     * for all radios this device is currently using.
     */
	public void onSignalStrengthsChanged(SignalStrength signalStrengths,int phoneId) {
	}
}
