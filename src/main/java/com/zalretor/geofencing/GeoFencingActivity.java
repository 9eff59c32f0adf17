/*
 * Registers one geofence of 10 m around a landmark taken from AREA_LANDMARKS and logs
 * high-accuracy position updates, as a React module. The constructor builds a GoogleApiClient with
 * this object as its connection callbacks but does not connect it; onStart connects it and onStop
 * disconnects it. Once the client connects, onConnected calls startGeofencing, which points the
 * fence's enter and exit events at GeoFencingReceiver through a broadcast PendingIntent, and then
 * startLocationMonitor.
 */
package com.zalretor.geofencing;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;

/**
 * React module watching one fixed geofence with id "zalretor", the only id GeoFencingReceiver
 * reports as "enter". The connection callbacks register the geofence and start location logging.
 */
public class GeoFencingActivity extends ReactContextBaseJavaModule implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final static String TAG = "MainActivity";
    private final static int REQUEST_LOCATION_PERMISSION_CODE = 101;
    private final ReactApplicationContext reactContext;

    private GoogleApiClient googleApiClient;
    private PendingIntent pendingIntent;
    private GeofencingRequest geofencingRequest;
    /**
     * Becomes true in onConnected and startGeofencing, and false after stopGeoFencing or a failed
     * connection.
     */
    private boolean isMonitoring = false;
    HashMap AREA_LANDMARKS;

    public GeoFencingActivity(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Only built here; nothing connects until onStart runs.
        googleApiClient = new GoogleApiClient.Builder(reactContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        // The toast appears only when both fine and coarse location are denied. With either one
        // granted, construction goes on silently, and in both cases the module is built.
        if (ContextCompat.checkSelfPermission(
                reactContext,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        reactContext,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
        ) {
            Toast.makeText(reactContext, "permission not granted", Toast.LENGTH_LONG).show();
        }


        // Raw map from landmark name to Location. getGeofence casts the value back and needs the
        // "zalretor" entry.
        AREA_LANDMARKS = new HashMap();

        Location zalretor = new Location("");//provider name is unecessary
        zalretor.setLatitude(30.3507911);
        zalretor.setLongitude(76.9000555);
        AREA_LANDMARKS.put("zalretor", zalretor);

    }

    @Override
    public String getName() {
        return null;
    }


    private Geofence getGeofence() {
        Location zalretor = (Location) AREA_LANDMARKS.get("zalretor");
        // Request id "zalretor" must stay equal to the string compared in GeoFencingReceiver.
        return new Geofence.Builder()
                .setRequestId("zalretor")
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setCircularRegion(zalretor.getLatitude(), zalretor.getLongitude(), 10)
                .setLoiteringDelay(1000)
                .setTransitionTypes(3)
                .build();

    }

    private PendingIntent getGeofencePendingIntent() {
        log("getGeofencePendingIntent" + pendingIntent);
        Intent intent = new Intent(reactContext, GeoFencingReceiver.class);

        // Same request code and target as getGeofencePendingIntent in activityRecognition, so both
        // classes register with an equal PendingIntent. A removeGeofences here would also drop the
        // fences the other class added.
        return PendingIntent.getBroadcast(reactContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }


    private void startGeofencing() {
        log("Start geofencing monitoring call");

        pendingIntent = getGeofencePendingIntent();
        geofencingRequest = new GeofencingRequest.Builder()
                .setInitialTrigger(3)
                .addGeofence(getGeofence())
                .build();

        // Registration needs the client reported by isConnected(); onConnected calls this after connecting.
        if (!googleApiClient.isConnected()) {
            log("Google API client not connected");
        } else {
            try {
                LocationServices.GeofencingApi.addGeofences(googleApiClient, geofencingRequest, pendingIntent).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            log("Successfully geofencing Connected");
                        } else {
                            log("Failed to add geofencing " + status.getStatusMessage());
                        }
                    }
                });
            } catch (SecurityException securityException) {
                log(securityException.getMessage());
            }
        }

        // Set to true even when the client was not connected and nothing was added.
        isMonitoring = true;
    }


    private void startLocationMonitor() {
        log("start location monitor");
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(2000)
                .setFastestInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            // Reached from onConnected, so the client is connected. Updates arrive every 2000 ms
            // and at most every 1000 ms, and each one is only logged.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    log("Location Change Lat Lng " + location.getLatitude() + " " + location.getLongitude());
                }
            });
        } catch (SecurityException securitException) {
            log(securitException.getMessage());
        }
    }

    private void stopGeoFencing() {
        pendingIntent = getGeofencePendingIntent();
        // Removes every fence registered with this PendingIntent. isMonitoring turns false before
        // the asynchronous result arrives.
        LocationServices.GeofencingApi.removeGeofences(googleApiClient, pendingIntent).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    log("Stop geofencing");
                } else {
                    log("Not stop geofencing");
                }
            }
        });
        isMonitoring = false;
    }

    public void log(String str) {
        Log.e(TAG, str);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // No geofence is added on this path, because registration starts only in onConnected.
        isMonitoring = false;
        log("Connection Failed:" + connectionResult.getErrorMessage());
    }

    @Override
    public void onConnected(Bundle bundle) {
        log("Google Api Client Connected");
        isMonitoring = true;
        startGeofencing();
        startLocationMonitor();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        log("Google Connection Suspended");
    }

    protected void onStart() {
        // Connecting is asynchronous; geofence registration waits for the onConnected callback.
        googleApiClient.connect();
    }

    protected void onStop() {
        googleApiClient.disconnect();
    }
}
