package com.belrador.letterchat.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;

/**
 * Gets the GCM token, stores it and registers every valid account's device with it
 * (REGISTER_DEVICE).
 */
public class CMGcmRegistrationIntentService extends IntentService {

    private static final String TAG = "CMGcmRegistration";

    /**
     * GCM sender id of the app's push project.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public CMGcmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            if (!TextUtils.isEmpty(token)) {
                AppContext.getInstance().commonSetting.setGcmToken(token);
                AccountCenter.getInstance().verifyAccountDevice();
            }
        } catch (Exception e) {
            // no token now; MainActivity starts this again while no device id is stored
            Log.e(TAG, "GCM registration failed", e);
        }
    }
}
