/*
 * Hands every received geofence broadcast, unchanged, to KonyGeoTransitionsJobIntentService, so
 * the transition is processed as queued work rather than inside onReceive.
 */
package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KonyGeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KonyGeoTransitionsJobIntentService.enqueueGeoTransitionWork(context, intent);
    }
}
