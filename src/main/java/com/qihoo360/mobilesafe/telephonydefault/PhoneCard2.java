/*
 * Represents a second card that is reported as absent: it has phone type -1, is unavailable and
 * has no ICC card, its getters return null, its call actions do nothing, and its send and hang-up
 * actions return false. Only network type and data state are live, and both are read from the
 * manager passed in at construction.
 */
package com.qihoo360.mobilesafe.telephonydefault;

import android.app.PendingIntent;
import android.content.Context;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;

import java.util.ArrayList;

public class PhoneCard2 extends PhoneCard {
	/**
	 * The manager goes to the PhoneCard constructor; telManagerService, which the two delegating
	 * methods at the end read, is inherited.
	 */
	public PhoneCard2(int cardID, DoubleTelephonyManager telManagerService2) {
		super(cardID,telManagerService2);
	}

	@Override
	public int getPhoneType() {
		// -1 is none of TelephoneEnvInterface's CARDTYPE_ values, which run from 0 to 4.
		return -1;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public ITelephony getTelephonyService() {
		return null;
	}

	@Override
	public String getIMEI() {
		return null;
	}

	@Override
	public String getIMSI() {
		return null;
	}


	@Override
	public void endCall() {
	}

	@Override
	public boolean hangUpCall() {
		return false;
	}

	@Override
	public boolean phoneCall(Context context, String tel) {
		return false;
	}


	@Override
	public void silenceRinger() {
	}

	@Override
	public void answerRingingCall() {
	}

	@Override
	public boolean sendTextMessage(String destinationAddress,
			String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		return false;
	}

	@Override
	public boolean sendMultipartTextMessage(String destinationAddress,
			String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		return false;
	}

	@Override
	public SmsMessageBase[] getSmsMessage(Object[] pdus) {
		return null;
	}

	@Override
	public boolean hasIccCard() {
		return false;
	}

	@Override
	public int getCardState() {
		return -1;
	}

	@Override
	public String getCardOperator() {
		return null;
	}

	@Override
	public int getNetworkType() {
		// Network type and data state are the manager's values, not per-card ones, so they can
		// show a live network even though this card reports itself unavailable.
		return telManagerService.getNetworkType();
	}
	
	@Override
	public int getDataState() {
		return telManagerService.getDataState();
	}
}
