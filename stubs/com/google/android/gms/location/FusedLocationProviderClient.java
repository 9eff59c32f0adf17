// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient.
// The Play services app is a device service that no machine here has; this interface carries its
// real API name.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

/** The fused location provider; LocationServices.getFusedLocationProviderClient gives one. */
public interface FusedLocationProviderClient {
    /** The newest location the device knows, or a null result if it knows none. */
    Task<Location> getLastLocation();

    /** Fixes to callback on looper (the calling thread's if null) until request's number is reached. */
    Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper);
}
