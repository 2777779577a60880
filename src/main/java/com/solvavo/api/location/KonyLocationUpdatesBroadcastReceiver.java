package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver to handle background locationUpdates callback when the app is backgrounded/terminated
 */
public class KonyLocationUpdatesBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Location update broadcasts may arrive while the app is backgrounded, so they are queued
        // as job work.
        KonyLocationUpdatesJobIntentService.enqueueLocationUpdatesWork(context, intent);
    }
}
