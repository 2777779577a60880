// Stand-in for HMS Core location (Huawei Mobile Services, not served by any registry).
package com.huawei.hms.location;

public class GeofenceErrorCodes {
    public static String getErrorMessage(int errorCode) {
        return errorCode == LocationServices.SERVICE_MISSING ? "HMS Core location service is not available"
                : "geofence error " + errorCode;
    }
}
