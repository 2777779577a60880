// Stand-in for HMS Core location (Huawei Mobile Services, not served by any registry).
package com.huawei.hms.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

public class FusedLocationProviderClient {
    FusedLocationProviderClient() {
    }

    public Task<Location> getLastLocation() {
        return LocationServices.unavailable();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        return LocationServices.unavailable();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return LocationServices.unavailable();
    }

    public Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
        return LocationServices.unavailable();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return LocationServices.unavailable();
    }
}
