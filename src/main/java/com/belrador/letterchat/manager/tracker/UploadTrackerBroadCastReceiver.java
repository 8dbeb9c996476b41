/*
 * Handles the tracker alarm broadcast. When the action matches, it runs the keep-alive upload of
 * AnalyticsManager on a new thread, so the network and database work stays off the thread that
 * calls onReceive.
 */
package com.belrador.letterchat.manager.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrador.letterchat.manager.AnalyticsManager;

/**
 * Description: 上传事件广播接收
 */

public class UploadTrackerBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.com.belrador.letterchat.tracker".equals(intent.getAction())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AnalyticsManager.getInstance().uploadEventForKeepAlive();
                }
            }).start();
        }
    }
}
