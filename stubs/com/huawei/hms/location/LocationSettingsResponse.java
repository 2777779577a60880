// Stand-in for HMS Core location (Huawei Mobile Services, not served by any registry).
package com.huawei.hms.location;

public class LocationSettingsResponse {
}
