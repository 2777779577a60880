package com.solvavo.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's local background service: the push services start it for a silent push (where a
 * background service may still be started, below API 26) so that the process stays up while the
 * app handles the message.
 */
public class KonyLocalService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
