// Stand-in for HMS Core location (Huawei Mobile Services, not served by any registry): the locations of an update, carried in the broadcast
// intent under the extra "com.huawei.hms.location.EXTRA_LOCATION_RESULT".
package com.huawei.hms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationResult {
    static final String EXTRA_LOCATIONS = "com.huawei.hms.location.EXTRA_LOCATION_RESULT";

    private final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(new ArrayList<Location>(locations));
    }

    /** The result an update broadcast carries, or null for another intent. */
    public static LocationResult extractResult(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LOCATIONS)) {
            return null;
        }
        ArrayList<Location> locations = intent.getParcelableArrayListExtra(EXTRA_LOCATIONS);
        return locations != null ? new LocationResult(locations) : null;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
