/*
 * Describes a single-card phone environment: one card, shared telephony, card-ID conversions that
 * all collapse to 0, and "sim_id" as the card column for both SMS and call records. It also builds
 * the Intents that open the data-connection and APN settings screens. Operator, carrier and
 * preferred-APN lookups answer only for SIM index 0 and log an error for any other index.
 */
package com.qihoo360.mobilesafe.telephonydefault;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.util.Log;

import com.qihoo360.mobilesafe.telephonyInterface.TelephoneEnvInterface;

public class TelephoneEnv implements TelephoneEnvInterface {
	public final static String sysSMSColumnName = "sim_id";
	public final static String sysCallColumnName = "sim_id";
	public final static int cardCount = 1;
	/**
	 * These flags and column types are public, static and not final, so every instance shares them
	 * and any code can change what the getters below return.
	 */
	public static boolean isNetTrafficWriteToTheSameFile = false;
	public static boolean telephoneShare = true;
	public static int systemSMSColumnType = 1;
	public static int systemCallColumnType = 0;

	/**
	 * With only one card, each conversion in both directions maps every input to card 0, or to
	 * null for the String forms.
	 */
	public int convertSMSCardIDInt(int nCardID) {
		return 0;
	}

	public int convertSMSCardIDString(String CardID) {
		return 0;
	}

	public int convertCallCardIDInt(int nCardID) {
		return 0;
	}

	public int convertCallCardIDString(String CardID) {
		return 0;
	}

	public int backSMSCardIDInt(int mCard) {
		return 0;
	}

	public String backSMSCardIDString(int mCard) {
		return null;
	}

	public int backCallCardIDInt(int mCard) {
		return 0;
	}

	public String backCallCardIDString(String mCard) {
		return null;
	}

	public int getCardCount() {
		 return cardCount;
	}

	public boolean getTelephoneShare() {
		return telephoneShare;
	}

	/**
	 * Returns 4, the unknown type, for every cardID, because this environment cannot tell CDMA
	 * from GSM.
	 */
	public int getCardType(int cardID) {
		return CARDTYPE_UNKNOWN;
	}

	@Override
	public int getOutCallCardID(Intent SMSintent) {
		return 0;
	}

	@Override
	public int getInCallCardID(Intent CallIntent) {
		return 0;
	}

	@Override
	public int getSystemSMSColumnType() {
		return systemSMSColumnType;
	}

	@Override
	public int getSystemCallColumnType() {
		return systemCallColumnType;
	}

	@Override
	public String getSysSMSColumnName() {
		return sysSMSColumnName;
	}

	@Override
	public String getSysCallColumnName() {
		return sysCallColumnName;
	}
	
	public Intent getDataConnectionIntent(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// A null MODEL or MANUFACTURER becomes "" so that toLowerCase and the matching below
		// cannot throw.
		String model = Build.MODEL == null ? "" : Build.MODEL;
		String manu = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
		model = model.toLowerCase();
		manu = manu.toLowerCase();
		// Example: MODEL "Nexus S" lowercases to "nexus s", which contains "nexus", so the Phone
		// app's Settings screen opens; "HTC Desire" must match exactly, so "htc desire s" falls
		// through to WirelessSettings.
		if (model.contains("nexus") || model.equals("desire hd") || model.equals("htc desire") || manu.equals("samsung")) {
			// 这些机型的数据连接设置在Phone设置里
			intent.setClassName("com.android.phone", "com.android.phone.Settings");
		} else {
			// 其它手机都用WirelessSettings
			intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
		}
		return intent;
	}

	@Override
	public boolean getIsNetTrafficWriteToTheSameFile() {
		return isNetTrafficWriteToTheSameFile;
	}

	@Override
	public String getOperatorNumeric(int simId) {
		String ret = "";
		// Only index 0 reads the gsm.sim.operator.numeric system property, with "" as its default;
		// any other index logs and returns the initial "".
		switch(simId){
		case 0:
			ret = SystemProperties.get("gsm.sim.operator.numeric","");
			break;
		default:
			Log.e(TAG,"getOperatorNumeric simId ERROR!");
			break;
		}
		return ret;
	}
	
	@Override
	public Uri getCarrierUri(int simId) {
		Uri uri = null;
		// Any index other than 0 leaves uri null, so callers must check for null before querying.
		switch(simId){
		case 0:
			uri = Telephony.Carriers.CONTENT_URI;
			break;
		default:
			Log.e(TAG,"getCarrierUri simId ERROR!");
			break;
		}
		return uri;
	}

	@Override
	public Uri getPreferAPNUri(int simId) {
		Uri uri = null;
		switch(simId){
		case 0:
			// Unlike getCarrierUri, the preferred-APN row has no constant here and is built from a
			// literal content URI.
			uri = Uri.parse("content://telephony/carriers/preferapn");
			break;
		default:
			Log.e(TAG,"getPreferAPNUri simId ERROR!");
			break;
		}
		return uri;
	}

	@Override
	public Intent getApnSetIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.android.settings", "com.android.settings.ApnSettings");
		return intent;
	}
}
