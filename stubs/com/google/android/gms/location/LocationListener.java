// Stand-in for Google Play services' com.google.android.gms.location.LocationListener. The Play
// services app is a device service that no machine here has; this interface carries its real API
// name.
package com.google.android.gms.location;

import android.location.Location;

/** Gets the fixes of FusedLocationProviderApi.requestLocationUpdates. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
