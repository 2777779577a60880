/*
 * Turns geofence transition broadcasts into queued background work. enqueueGeoTransitionWork
 * queues the intent, and onHandleWork later passes each non-null intent to the KonyGeoFenceManager
 * singleton off the caller's thread.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;


public class KonyGeoTransitionsJobIntentService extends JobIntentService {
    private static int jobId = -1;

    public static void enqueueGeoTransitionWork(Context context, Intent intent) {
        // The id is computed once per process by hashing the package name plus a fixed suffix.
        // Every enqueue therefore reuses one job id, as JobIntentService expects for a given
        // service class.
        if (jobId == -1)
            jobId = (context.getApplicationContext().getPackageName() + "KonyGeoTxIntentService").hashCode();
        JobIntentService.enqueueWork(context, KonyGeoTransitionsJobIntentService.class, jobId, intent);
    }

    /**
     * This handles the enqueued work in the background
     *
     * @param intent the enqueued geofence transition intent
     */
    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            KonyGeoFenceManager.getInstance().onHandleWork(intent);
        }
    }
}
