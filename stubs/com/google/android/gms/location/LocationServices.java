// Stand-in for Google Play services' com.google.android.gms.location.LocationServices. The Play
// services app is a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

/**
 * Entry point of the location APIs. The device's part (last location, updates, geofence
 * monitoring) is done by LocationDevice from Android's own LocationManager.
 */
public class LocationServices {
    private LocationServices() {
    }

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            checkConnected(client);
            LocationDevice device = LocationDevice.of(client.getContext());
            device.checkPermission(false);
            device.requestUpdates(request, Looper.myLooper(), new LocationDevice.Sink() {
                @Override
                boolean isActive() {
                    return client.isConnected(); // updates end with the client's connection
                }

                @Override
                void accept(Location location) {
                    listener.onLocationChanged(location);
                }
            });
            // The result is already complete with status code 0, whatever the device does; Play
            // services reports the outcome asynchronously.
            return PendingResults.immediatePendingResult(new Status(0));
        }
    };

    public static final GeofencingApi GeofencingApi = new GeofencingApi() {
        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                  PendingIntent pendingIntent) {
            checkConnected(client);
            LocationDevice device = LocationDevice.of(client.getContext());
            device.checkPermission(true);
            return PendingResults.immediatePendingResult(device.addGeofences(request, pendingIntent));
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
            checkConnected(client);
            LocationDevice.of(client.getContext()).removeGeofences(pendingIntent);
            // Success is reported at once here, without waiting for the device.
            return PendingResults.immediatePendingResult(new Status(0));
        }
    };

    public static FusedLocationProviderClient getFusedLocationProviderClient(final Context context) {
        return new FusedLocationProviderClient() {
            @Override
            public Task<Location> getLastLocation() {
                LocationDevice device = LocationDevice.of(context);
                device.checkPermission(false);
                return Tasks.forResult(device.lastKnownLocation());
            }

            @Override
            public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
                                                     Looper looper) {
                LocationDevice device = LocationDevice.of(context);
                device.checkPermission(false);
                device.requestUpdates(request, looper != null ? looper : Looper.myLooper(), new LocationDevice.Sink() {
                    @Override
                    void accept(Location location) {
                        // Each fix comes in its own one-location result; Play services can batch
                        // several fixes into one result.
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                    }
                });
                // The task has already succeeded when it is returned, before any update arrives.
                return Tasks.forResult(null);
            }
        };
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
