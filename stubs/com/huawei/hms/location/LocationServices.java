// Stand-in for HMS Core location (Huawei Mobile Services, not served by any registry): the
// location service is not on this device, so every request of its clients fails.
package com.huawei.hms.location;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

public class LocationServices {
    /** HMS Core is missing (the status HuaweiApiAvailability reports for it). */
    static final int SERVICE_MISSING = 1;

    static <T> Task<T> unavailable() {
        return Task.forException(new ApiException(SERVICE_MISSING, "HMS Core location service is not available"));
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient();
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient();
    }

    public static GeofenceService getGeofenceService(Context context) {
        return new GeofenceService();
    }
}
