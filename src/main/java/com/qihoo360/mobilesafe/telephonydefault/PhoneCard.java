package com.qihoo360.mobilesafe.telephonydefault;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;

/**
 * Base of a card. Listening, dialling and the ringing state go through the shared manager;
 * subclasses give the card's own state.
 */
public abstract class PhoneCard implements PhoneCardInterface {
    protected int mCardID;
    protected DoubleTelephonyManager telManagerService;

    public PhoneCard(int cardID, DoubleTelephonyManager telManagerService) {
        mCardID = cardID;
        this.telManagerService = telManagerService;
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    @Override
    public void dailPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void listen(PhoneStateListener listener, int events) {
        telManagerService.listen(listener, events);
    }

    @Override
    public boolean isRinging() {
        return telManagerService.getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }
}
