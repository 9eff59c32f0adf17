// Stand-in for Google Play services' com.google.android.gms.location.GeofencingApi. The Play
// services app is a device service that no machine here has; this interface carries its real API
// name.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** LocationServices.GeofencingApi: geofences whose transitions are sent to a PendingIntent. */
public interface GeofencingApi {
    /**
     * Monitors request's geofences (one of the same request id is replaced); each transition is
     * sent to pendingIntent. Needs a connected client (else IllegalStateException) and fine
     * location permission (else SecurityException).
     */
    PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent);

    /** Stops every geofence that was added with a PendingIntent equal to pendingIntent. */
    PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent);
}
