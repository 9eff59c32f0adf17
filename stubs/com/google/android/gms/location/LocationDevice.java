// Part of the Google Play services stand-in (no class of the real API): the device's side of the
// Play services app, which no machine here has, done from Android's own LocationManager (which
// Robolectric's ShadowLocationManager drives: setLastKnownLocation, setProviderEnabled,
// simulateLocation). It keeps, per application, the activity-update PendingIntents and the
// monitored geofences.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.Status;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LocationDevice {
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private static LocationDevice current;

    /** The device of context's application (a new application, as in each Robolectric test, starts afresh). */
    static synchronized LocationDevice of(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Only one application's state is kept, so a different application context replaces it and
        // drops its activity intents and geofences, whereas Play services keeps each app's
        // registrations apart.
        if (current == null || current.context != app) {
            current = new LocationDevice(app);
        }
        return current;
    }

    private final Context context;
    private final List<PendingIntent> activityIntents = new ArrayList<>();
    private final List<WatchedFence> fences = new ArrayList<>();
    private android.location.LocationListener fenceListener;

    private LocationDevice(Context context) {
        this.context = context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Throws SecurityException without fine (or, unless fineRequired, coarse) location permission. */
    void checkPermission(boolean fineRequired) {
        boolean fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && (fineRequired || !coarse)) {
            throw new SecurityException("Client must have " + (fineRequired ? "ACCESS_FINE_LOCATION"
                    : "ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION") + " permission to perform this operation.");
        }
    }

    // ---- last location and location updates

    /** The newest of LocationManager's last known locations over GPS, network and fused; null if none. */
    Location lastKnownLocation() {
        // The newest fix by time is picked from LocationManager's providers, whereas Play services
        // answers from its own fused location, which nothing here keeps.
        LocationManager manager = locationManager();
        List<String> known = manager.getAllProviders();
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.FUSED_PROVIDER}) {
            if (!known.contains(provider)) {
                continue;
            }
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Where the fixes of one request go. */
    abstract static class Sink {
        /** False once the request has ended (its GoogleApiClient disconnected). */
        boolean isActive() {
            return true;
        }

        abstract void accept(Location location);
    }

    /**
     * Asks LocationManager for fixes at the request's interval, on every enabled provider among GPS
     * and network (GPS if none is enabled), delivering them to sink on looper (the main looper if
     * null) until the request's number of updates is reached.
     */
    void requestUpdates(final LocationRequest request, Looper looper, final Sink sink) {
        final LocationManager manager = locationManager();
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        android.location.LocationListener listener = new android.location.LocationListener() {
            private int delivered;

            @Override
            public void onLocationChanged(Location location) {
                if (delivered >= request.numUpdates || !sink.isActive()) {
                    manager.removeUpdates(this);
                    return;
                }
                if (++delivered >= request.numUpdates) {
                    manager.removeUpdates(this);
                }
                sink.accept(location);
            }
        };
        for (String provider : providers) {
            // Only request.interval and request.numUpdates shape the updates, and the minimum
            // distance is always 0, so other settings such as priority, which Play services
            // honours, have no effect.
            manager.requestLocationUpdates(provider, request.interval, 0f, listener,
                    looper != null ? looper : Looper.getMainLooper());
        }
    }

    // ---- geofences

    /** A geofence as Geofence.Builder builds it: a circle around a centre, in meters. */
    static final class Region implements Geofence, Serializable {
        private static final long serialVersionUID = 1L;

        final String requestId;
        final double latitude;
        final double longitude;
        final float radius;
        final long expirationDuration;
        final int loiteringDelay;
        final int transitionTypes;

        Region(String requestId, double latitude, double longitude, float radius, long expirationDuration,
               int loiteringDelay, int transitionTypes) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.expirationDuration = expirationDuration;
            this.loiteringDelay = loiteringDelay;
            this.transitionTypes = transitionTypes;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "m]";
        }
    }

    /** A monitored geofence: where its transitions go and whether the last fix was inside it. */
    private static final class WatchedFence {
        final Region region;
        final Location centre;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        Boolean inside;        // null until the first fix

        WatchedFence(Region region, PendingIntent pendingIntent, int initialTrigger) {
            this.region = region;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            centre = new Location("geofence");
            centre.setLatitude(region.latitude);
            centre.setLongitude(region.longitude);
        }
    }

    synchronized Status addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        // Location being off is checked only when adding, so turning it off later neither removes
        // the geofences nor sends an error event, as Play services does with
        // GEOFENCE_NOT_AVAILABLE.
        if (!locationManager().isLocationEnabled()) {
            return new Status(GEOFENCE_NOT_AVAILABLE, "GEOFENCE_NOT_AVAILABLE");
        }
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : request.geofences) {
            ids.add(geofence.getRequestId());
        }
        // A geofence with the request id of one already monitored replaces it.
        for (Iterator<WatchedFence> it = fences.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().region.requestId)) {
                it.remove();
            }
        }
        for (Geofence geofence : request.geofences) {
            // The number of geofences has no cap here, while Play services allows up to 100 per
            // app and answers more with GEOFENCE_TOO_MANY_GEOFENCES.
            fences.add(new WatchedFence((Region) geofence, pendingIntent, request.initialTrigger));
        }
        if (fenceListener == null) {
            fenceListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onFix(location);
                }
            };
            // The passive provider gets the fixes of every provider.
            locationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, fenceListener,
                    Looper.getMainLooper());
        }
        return new Status(0);
    }

    synchronized void removeGeofences(PendingIntent pendingIntent) {
        for (Iterator<WatchedFence> it = fences.iterator(); it.hasNext(); ) {
            if (it.next().pendingIntent.equals(pendingIntent)) {
                it.remove();
            }
        }
        stopFenceListenerIfIdle();
    }

    private void stopFenceListenerIfIdle() {
        if (fences.isEmpty() && fenceListener != null) {
            locationManager().removeUpdates(fenceListener);
            fenceListener = null;
        }
    }

    /** Works out each geofence's enter or exit for one fix and sends the transitions. */
    private void onFix(Location fix) {
        // PendingIntent -> transition -> the geofences that made it
        Map<PendingIntent, Map<Integer, ArrayList<Geofence>>> events = new LinkedHashMap<>();
        synchronized (this) {
            for (WatchedFence fence : fences) {
                // Inside is a plain distance test against radius, and expirationDuration is never
                // checked, so a geofence stays until it is removed, whereas Play services drops it
                // once its expiration passes.
                boolean inside = fix.distanceTo(fence.centre) <= fence.region.radius;
                int transition = 0;
                if (fence.inside == null) {
                    if (inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                    } else if (!inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                    }
                } else if (fence.inside != inside) {
                    transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                fence.inside = inside;
                if (transition != 0 && (fence.region.transitionTypes & transition) != 0) {
                    Map<Integer, ArrayList<Geofence>> byTransition = events.get(fence.pendingIntent);
                    if (byTransition == null) {
                        byTransition = new LinkedHashMap<>();
                        events.put(fence.pendingIntent, byTransition);
                    }
                    ArrayList<Geofence> triggering = byTransition.get(transition);
                    if (triggering == null) {
                        triggering = new ArrayList<>();
                        byTransition.put(transition, triggering);
                    }
                    triggering.add(fence.region);
                }
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, ArrayList<Geofence>>> perIntent : events.entrySet()) {
            for (Map.Entry<Integer, ArrayList<Geofence>> event : perIntent.getValue().entrySet()) {
                Intent fillIn = new Intent();
                fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, event.getKey().intValue());
                fillIn.putExtra(GeofencingEvent.EXTRA_GEOFENCES, event.getValue());
                if (!send(perIntent.getKey(), fillIn)) {
                    removeGeofences(perIntent.getKey());
                }
            }
        }
    }

    // ---- activity recognition

    synchronized void addActivityUpdates(PendingIntent pendingIntent) {
        if (!activityIntents.contains(pendingIntent)) {
            activityIntents.add(pendingIntent);
        }
    }

    synchronized void removeActivityUpdates(PendingIntent pendingIntent) {
        activityIntents.remove(pendingIntent);
    }

    int deliverActivities(List<DetectedActivity> activities) {
        List<PendingIntent> targets;
        synchronized (this) {
            targets = new ArrayList<>(activityIntents);
        }
        ActivityRecognitionResult result = new ActivityRecognitionResult(activities, System.currentTimeMillis(),
                SystemClock.elapsedRealtime());
        int sent = 0;
        for (PendingIntent target : targets) {
            Intent fillIn = new Intent();
            fillIn.putExtra(ActivityRecognitionResult.EXTRA_RESULT, result);
            if (send(target, fillIn)) {
                sent++;
            } else {
                removeActivityUpdates(target);
            }
        }
        return sent;
    }

    /** Sends pendingIntent with fillIn's extras; false if it has been cancelled. */
    private boolean send(PendingIntent pendingIntent, Intent fillIn) {
        try {
            pendingIntent.send(context, 0, fillIn);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }
}
