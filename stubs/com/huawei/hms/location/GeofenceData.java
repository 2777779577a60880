// Stand-in for HMS Core location (Huawei Mobile Services, not served by any registry): the geofence event of a broadcast
// intent; an intent that carries none is a failure.
package com.huawei.hms.location;

import android.content.Intent;
import android.location.Location;

import java.util.Collections;
import java.util.List;

public class GeofenceData {
    private final int conversion;
    private final Location convertingLocation;

    private GeofenceData(int conversion, Location convertingLocation) {
        this.conversion = conversion;
        this.convertingLocation = convertingLocation;
    }

    public static GeofenceData getDataFromIntent(Intent intent) {
        int conversion = intent != null ? intent.getIntExtra("com.huawei.hms.location.EXTRA_CONVERSION", -1) : -1;
        Location location = intent != null ? (Location) intent.getParcelableExtra("com.huawei.hms.location.EXTRA_LOCATION") : null;
        return new GeofenceData(conversion, location);
    }

    public boolean isFailure() {
        return conversion == -1;
    }

    public int getConversion() {
        return conversion;
    }

    public Location getConvertingLocation() {
        return convertingLocation;
    }

    /** The fences of the event: registered fences are never kept by this stand-in. */
    public List<Geofence> getConvertingGeofenceList() {
        return Collections.emptyList();
    }
}
