package com.belrador.letterchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service of the secondary ":ast" process; it only keeps that process alive.
 */
public class SlaveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
