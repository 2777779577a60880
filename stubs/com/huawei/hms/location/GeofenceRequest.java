// Stand-in for HMS Core location (Huawei Mobile Services, not served by any registry): the geofences to register.
package com.huawei.hms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofenceRequest {
    public static final int ENTER_INIT_CONVERSION = 1;

    private final List<Geofence> geofences;
    private final int initConversions;

    private GeofenceRequest(List<Geofence> geofences, int initConversions) {
        this.geofences = geofences;
        this.initConversions = initConversions;
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public int getInitConversions() {
        return initConversions;
    }

    public static class Builder {
        private final List<Geofence> geofences = new ArrayList<Geofence>();
        private int initConversions;

        public Builder setInitConversions(int initConversions) {
            this.initConversions = initConversions;
            return this;
        }

        public Builder createGeofenceList(List<Geofence> geofenceList) {
            geofences.addAll(geofenceList);
            return this;
        }

        public GeofenceRequest build() {
            return new GeofenceRequest(new ArrayList<Geofence>(geofences), initConversions);
        }
    }
}
