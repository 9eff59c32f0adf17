// Stand-in for Google Play services' com.google.android.gms.location.Geofence. The Play services
// app is a device service that no machine here has; this interface carries its real API name.
package com.google.android.gms.location;

/** A circular region to watch; Geofence.Builder makes one. */
public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private boolean regionSet;
        /**
         * The default is NEVER_EXPIRE, so build succeeds without setExpirationDuration, while Play
         * services' build throws IllegalArgumentException when no expiration was set.
         */
        private long expirationDuration = NEVER_EXPIRE;
        private int loiteringDelay;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /** Milliseconds from now until the geofence is dropped; NEVER_EXPIRE (-1) for never. */
        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        /** Centre in degrees, radius in meters. */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.regionSet = true;
            return this;
        }

        /** Kept for GEOFENCE_TRANSITION_DWELL, which this stand-in does not report. */
        public Builder setLoiteringDelay(int loiteringDelayMs) {
            this.loiteringDelay = loiteringDelayMs;
            return this;
        }

        /** GEOFENCE_TRANSITION_ENTER and/or GEOFENCE_TRANSITION_EXIT (3 for both). */
        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Geofence request id is not set");
            }
            if (!regionSet || radius <= 0) {
                throw new IllegalArgumentException("Geofence circular region is not set");
            }
            // DWELL without setLoiteringDelay passes here, while Play services' build throws for
            // it because its unset delay is negative.
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Geofence transition types are not set");
            }
            return new LocationDevice.Region(requestId, latitude, longitude, radius,
                    expirationDuration, loiteringDelay, transitionTypes);
        }
    }
}
