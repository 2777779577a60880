// Stand-in for HMS Core location (Huawei Mobile Services, not served by any registry).
package com.huawei.hms.location;

import android.app.PendingIntent;

import com.huawei.hmf.tasks.Task;

import java.util.List;

public class GeofenceService {
    GeofenceService() {
    }

    public Task<Void> createGeofenceList(GeofenceRequest request, PendingIntent pendingIntent) {
        return LocationServices.unavailable();
    }

    public Task<Void> deleteGeofenceList(List<String> uniqueIds) {
        return LocationServices.unavailable();
    }
}
