package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

/*
 * Stand-in for the Google Pay API (play-services-wallet, not served by the registry): only the
 * members KonyPaymentsManager calls. Payment services are not rebuilt: this device has no Google Pay,
 * so the readiness check answers false and no payment data is ever loaded.
 */
public class AutoResolveHelper {
    /** No payment sheet is shown and no result is delivered to the activity. */
    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
    }
}
