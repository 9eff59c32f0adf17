/*
 * Exposes a React Native module that takes charger data, finds the device position, sends a
 * notification when a charger is near and puts a geofence around every charger. turnOn parses the
 * data, starts ActivityRecognitionService with it and gets a position: the last known one, or else
 * a single fresh fix. Both paths store the position in the static latLng and call locationCheck.
 * locationCheck picks the nearest charger and then calls geoFencingCode, which connects a new
 * GoogleApiClient; its onConnected registers the geofences and starts logging positions. turnOff
 * stops the service, removes the geofences and disconnects, and the static isOn flag holds the
 * state that getStatus reports.
 */
package com.zalretor.activityRecognition;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalretor.MainActivity;
import com.zalretor.geofencing.GeoFencingReceiver;

import java.util.ArrayList;
import java.util.LinkedList;

import app.charging.ActivityNotifier;
import app.charging.ActivityRecognitionService;
import app.charging.ChargerLocation;
import app.charging.ChargerLocationParser;

public class activityRecognition extends ReactContextBaseJavaModule {
    private static final String TAG = "activityRecognition";
    ReactApplicationContext reactContext;
    private ActivityRecognitionClient mActivityRecognitionClient;
    private Intent intentService;
    private GoogleApiClient googleApiClient;
    private PendingIntent pendingIntent;
    private GeofencingRequest geofencingRequest;
    /**
     * Charger position nearest to latLng. It is set by locationCheck and kept between calls.
     */
    private Location closestLocation = null;
    /**
     * -1 means no distance recorded yet. locationCheck measures smallestDistance and
     * closestLocation afresh on each call.
     */
    private int smallestDistance = -1;
    /**
     * Request code sent with the permission request, so the activity's permission callback can
     * match the result to this request.
     */
    int PERMISSION_ID = 44;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Last device position. It is written by the getLastLocation listener or by mLocationCallback
     * and read by locationCheck. Being static, it is shared by every instance of the module.
     */
    public static Location latLng;
    private boolean isMonitoring = false;
    /**
     * Static, so getStatus reports the same value for every instance. It becomes true only after
     * turnOn passes its charger and permission checks, and false after turnOff.
     */
    private static Boolean isOn = false;
    /**
     * Replaced on each turnOn. getGeofence and locationCheck iterate whatever list is current when
     * they run.
     */
    ArrayList<ChargerLocation> chargerLocations = new ArrayList<>();

    @SuppressLint("RestrictedApi")
    public activityRecognition(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

        mActivityRecognitionClient = new ActivityRecognitionClient() {
            @Override
            public Task<Void> removeActivityUpdates(PendingIntent pendingIntent) {
                return null;
            }

            @Override
            public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent pendingIntent) {
                return null;
            }
        };

        // Built once and reused: turnOn puts the data and a new action on this same Intent, and
        // turnOff stops the service with it.
        intentService = new Intent(getReactApplicationContext(), ActivityRecognitionService.class);
    }

    @Override
    public String getName() {
        return "activityRecognition";
    }

    @ReactMethod
    public void getStatus(Callback callback) {
        // Callback in error-first form: the first argument is null for no error and the second is
        // the static on/off flag.
        callback.invoke(null, isOn);
    }
// on //
    @ReactMethod
    @SuppressLint("NewApi")
    public void turnOn(String data) {
        log("data"+data);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(reactContext);
        // Parsing comes before any check. An empty result makes turnOn do nothing, not even ask
        // for permissions.
        chargerLocations = new ChargerLocationParser()
                .parseChargers(data);

        log("car array ===>"+chargerLocations.size());
        // Only fine location is checked here, but checkPermissions in getLastLocation also needs
        // coarse location. If fine is granted and coarse is not, getLastLocation asks for
        // permissions instead of locating.
        if(!chargerLocations.isEmpty() && reactContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            getLastLocation();
            intentService.putExtra("dataAR", data);
            // The action is the current time in milliseconds, so each start Intent carries a
            // different action.
            intentService.setAction("" + System.currentTimeMillis());
            reactContext.startService(intentService);
            // Set as soon as the service starts, while the location lookup begun by
            // getLastLocation may still be pending.
            isOn = true;
        } else if (!chargerLocations.isEmpty()) {
            // Without fine location the service is not started on this call and isOn keeps its
            // previous value.
            requestPermissions();
        }
    }

// off //
    @ReactMethod
    public void turnOff() {
        // The service stops, and the geofences and location updates added through googleApiClient
        // are removed.
        getReactApplicationContext().stopService(intentService);
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                stopGeoFencing();
            }
            // stopGeoFencing needs a connected client, so removal is skipped when the client is
            // not connected. Disconnect still runs in both cases.
            googleApiClient.disconnect();
        }
        isOn = false;
    }

    public void log(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * One geofence per parsed charger, with the charger name as request id, so duplicate names
     * give duplicate ids. GeoFencingReceiver emits "enter" only for the id "zalretor", so
     * transitions of any other charger arrive as "exit".
     */
    private LinkedList<Geofence> getGeofence() {
        LinkedList<Geofence> geofences = new LinkedList<>();
        for (ChargerLocation chargerData : chargerLocations) {
            // The radius of 10.0F is in meters. Transition type 3 combines enter (1) and exit (2).
            geofences.add(new Geofence.Builder()
                    .setRequestId(chargerData.name)
                    .setCircularRegion(chargerData.location.getLatitude(), chargerData.location.getLongitude(), 10.0F)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(3)
                    .build());
        }

        return geofences;
    }

    private PendingIntent getGeofencePendingIntent() {
        log("getGeofencePendingIntent" + pendingIntent);

        Intent intent = new Intent(reactContext, GeoFencingReceiver.class);
        // Request code 0 with the same explicit Intent gives an equal PendingIntent on every call.
        // That lets removeGeofences in stopGeoFencing match what startGeofencing registered.
        // FLAG_MUTABLE lets Play services attach the event data that GeoFencingReceiver reads with
        // GeofencingEvent.fromIntent.
        return PendingIntent.getBroadcast(reactContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

    }

    //GET LATLNG
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // Both coarse and fine location are needed. Otherwise permissions are requested and no
        // location work starts.
        if (checkPermissions()) {
            if (isLocationEnabled()) {
                mFusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                Location location = task.getResult();
                                // A null result means no cached fix. A one-shot request is made
                                // instead, and it reaches the same locationCheck through
                                // mLocationCallback.
                                if (location == null) {
                                    requestNewLocationData();
                                } else {
                                    latLng = location;
                                    locationCheck();
                                }
                            }
                        }
                );
            } else {
                Toast.makeText(reactContext, "Turn on location", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Starting an activity from a context that is not an activity needs
                // FLAG_ACTIVITY_NEW_TASK. After the settings screen opens, this flow does not
                // continue.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactContext.startActivity(intent);
            }
        } else {
            requestPermissions();
        }
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) reactContext.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider is enough.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void locationCheck() {
        smallestDistance = -1;
        for (ChargerLocation chargerData : chargerLocations) {
            // distanceTo returns meters as a float.
            float distance = latLng.distanceTo(chargerData.location);
            log("distance" + distance + "MainActivity.latLng" + latLng);
            // Example: distances of 450.7 and 120.3 first store 450, then 120.3 < 450 stores 120.
            // The notification check below then sees 120 < 300.
            if (smallestDistance == -1 || distance < smallestDistance) {
                closestLocation = chargerData.location;
                log("closestLocation" + closestLocation);
                // Truncated to int, so 299.9 m is stored as 299. Later iterations compare the
                // float distance against this truncated value.
                smallestDistance = (int) distance;
                log("smallestDistance" + smallestDistance);
            }
        }
        // Notifies only when the nearest charger is under 300 m. Geofencing is set up either way.
        if(smallestDistance != -1 && smallestDistance < 300) {
            log("smallestDistance <300" + smallestDistance);
            new ActivityNotifier().showNotification(reactContext, MainActivity.class, "closestLocation", "closestLocation ");
        }

        // Runs after every location check, so each fix builds a new client and registers all
        // geofences again.
        geoFencingCode();
    }

    //Geo FencingCode
    private void geoFencingCode() {
        log("geoFencingCode");
        // Each call disconnects the previous client and overwrites googleApiClient with a newly
        // built one.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(reactContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        log("Google Api Client Connected");
                        isMonitoring = true;
                        // startGeofencing skips registration unless googleApiClient.isConnected() is true,
                        // so it runs only from this connected callback.
                        startGeofencing();
                        startLocationMonitor();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        log("onConnectionSuspended");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        log("onConnectionFailed");
                    }

                })
                .build();

        googleApiClient.connect();
    }

    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        // Zero intervals with setNumUpdates(1) ask for one high-accuracy fix as soon as possible,
        // after which the request ends by itself.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(reactContext);

        // Looper.myLooper() is the calling thread's looper. Here that is the thread running the
        // getLastLocation completion listener, which Task runs on the main thread by default.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());

    }

    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // getLastLocation returns the newest fix in the batch. The stored value is then used
            // by locationCheck.
            latLng = locationResult.getLastLocation();
            locationCheck();
        }
    };

    private boolean checkPermissions() {
        return
                ContextCompat.checkSelfPermission(reactContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(reactContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        // Uses the static MainActivity.activity because a permission request needs an Activity,
        // and this module holds only a context.
        ActivityCompat.requestPermissions(MainActivity.activity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_ID
        );
    }

    //start geo fencing
    private void startGeofencing() {
        log("Start geofencing monitoring call");

        pendingIntent = getGeofencePendingIntent();
        // The request is built before the connection check. Initial trigger 3 (enter | exit)
        // reports right away for each fence, depending on whether the device is already inside it
        // or outside it.
        geofencingRequest = new GeofencingRequest.Builder()
                .setInitialTrigger(3)
                .addGeofences(getGeofence())
                .build();

        if (!googleApiClient.isConnected()) {
            log("Google API client not connected");
        } else {
            try {
                // Registration is asynchronous. The result callback only logs, so a failure is not
                // passed on to any other part of the module.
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
        // Asks for updates every 2000 ms and never faster than 1000 ms. The listener only logs
        // each position.
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(2000)
                .setFastestInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            if (googleApiClient == null) {
                return;
            }
            // Needs a connected client; it is called only from onConnected in geoFencingCode.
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
        // Removing by PendingIntent drops every geofence registered with it, which means all
        // chargers at once.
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

}
