package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class KonyLocationUpdatesJobIntentService extends JobIntentService
{
    private static int jobId = -1;
    public static void enqueueLocationUpdatesWork(Context context, Intent intent)
    {
        // The id is hashed from the package name on first use and then reused, which keeps these
        // jobs separate from the geofence jobs.
        if (jobId == -1)
            jobId = (context.getApplicationContext().getPackageName() + "KonyLocationUpdatesIntentService").hashCode();
        JobIntentService.enqueueWork(context, KonyLocationUpdatesJobIntentService.class, jobId, intent);
    }

    /**
     * This handles the enqueued work in the background
     *
     * @param intent the enqueued location updates intent
     */
    @Override
    protected void onHandleWork(Intent intent)
    {
        if (intent != null)
        {
            // This action string must match the one on the location updates pending intent, or
            // onHandleWork will not treat the intent as its own.
            KonyLocationManager.getInstance().onHandleWork(intent, "com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES");
        }
    }
}
