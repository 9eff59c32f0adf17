// Stand-in for Google Play services' com.google.android.gms.location.LocationResult. The Play
// services app is a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/** The fixes handed to a LocationCallback, oldest first. */
public final class LocationResult {
    /**
     * Play services also returns this list through getLocations; this stub offers only
     * getLastLocation.
     */
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(new ArrayList<>(locations));
    }

    /** The newest fix, or null if there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
