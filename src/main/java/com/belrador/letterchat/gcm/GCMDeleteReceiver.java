package com.belrador.letterchat.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrador.letterchat.application.AppContext;

/**
 * Told when the user dismisses an account's mail notification: the unread lines it summed up are
 * dropped, so the next push starts a fresh notification.
 */
public class GCMDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String email = intent.getStringExtra("email");
        if ("Cancel".equals(intent.getStringExtra("type")) && !TextUtils.isEmpty(email)) {
            AppContext.getInstance().accountSetting.clearAccountUnreadNotification(email);
        }
    }
}
