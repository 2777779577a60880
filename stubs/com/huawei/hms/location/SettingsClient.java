// Stand-in for HMS Core location (Huawei Mobile Services, not served by any registry).
package com.huawei.hms.location;

import com.huawei.hmf.tasks.Task;

public class SettingsClient {
    SettingsClient() {
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return LocationServices.unavailable();
    }
}
