// Stand-in for Google Play services' com.google.android.gms.location.GeofencingRequest. The Play
// services app is a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The geofences to add and what to report at the moment they are added. */
public class GeofencingRequest {
    /** Report ENTER for a geofence that the device is already inside when it is added. */
    public static final int INITIAL_TRIGGER_ENTER = 1;
    /** Report EXIT for a geofence that the device is already outside when it is added. */
    public static final int INITIAL_TRIGGER_EXIT = 2;
    /**
     * DWELL is accepted but never acted on, because LocationDevice reports no DWELL, whereas Play
     * services sends it after the loitering delay.
     */
    public static final int INITIAL_TRIGGER_DWELL = 4;

    final List<Geofence> geofences;
    final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        this.geofences = Collections.unmodifiableList(geofences);
        this.initialTrigger = initialTrigger;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        private int initialTrigger = INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_DWELL;

        public Builder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofence(Geofence geofence) {
            if (!(geofence instanceof LocationDevice.Region)) {
                throw new IllegalArgumentException("Geofence must be built with Geofence.Builder");
            }
            geofences.add(geofence);
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            if (geofences != null) {
                for (Geofence geofence : geofences) {
                    addGeofence(geofence);
                }
            }
            return this;
        }

        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request");
            }
            return new GeofencingRequest(new ArrayList<>(geofences), initialTrigger);
        }
    }
}
