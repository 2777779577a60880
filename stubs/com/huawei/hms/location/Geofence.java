// Stand-in for HMS Core location (Huawei Mobile Services, not served by any registry): a circular geofence.
package com.huawei.hms.location;

public class Geofence {
    public static final int ENTER_GEOFENCE_CONVERSION = 1;
    public static final int EXIT_GEOFENCE_CONVERSION = 2;
    public static final long GEOFENCE_NEVER_EXPIRE = -1;

    private final String uniqueId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long validContinueTime;
    private final int conversions;

    private Geofence(Builder builder) {
        uniqueId = builder.uniqueId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        validContinueTime = builder.validContinueTime;
        conversions = builder.conversions;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public long getValidContinueTime() {
        return validContinueTime;
    }

    public int getConversions() {
        return conversions;
    }

    public static class Builder {
        private String uniqueId;
        private double latitude;
        private double longitude;
        private float radius;
        private long validContinueTime;
        private int conversions;

        public Builder setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setRoundArea(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setValidContinueTime(long validContinueTime) {
            this.validContinueTime = validContinueTime;
            return this;
        }

        public Builder setConversions(int conversions) {
            this.conversions = conversions;
            return this;
        }

        /** Fails for a missing id, a radius not above 0 or a coordinate out of range. */
        public Geofence build() {
            if (uniqueId == null || radius <= 0 || latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
                throw new IllegalArgumentException("invalid geofence " + uniqueId);
            }
            return new Geofence(this);
        }
    }
}
