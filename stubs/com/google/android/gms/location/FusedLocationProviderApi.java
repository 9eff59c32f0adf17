// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi. The
// Play services app is a device service that no machine here has; this interface carries its real
// API name.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** LocationServices.FusedLocationApi: location updates through a connected GoogleApiClient. */
public interface FusedLocationProviderApi {
    /**
     * Fixes to listener on the calling thread's looper, while client stays connected. Throws
     * IllegalStateException if client is not connected.
     */
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
