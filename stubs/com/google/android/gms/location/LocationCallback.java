// Stand-in for Google Play services' com.google.android.gms.location.LocationCallback. The Play
// services app is a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.location;

/** Gets the fixes of FusedLocationProviderClient.requestLocationUpdates. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
