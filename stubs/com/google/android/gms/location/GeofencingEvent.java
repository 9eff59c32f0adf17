// Stand-in for Google Play services' com.google.android.gms.location.GeofencingEvent. The Play
// services app is a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Reads a geofence transition (or error) back from the Intent that the device sent. */
public class GeofencingEvent {
    // Extras of the fill-in Intent that LocationDevice sends to the geofences' PendingIntent.
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.GEOFENCE_ERROR_CODE";
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.GEOFENCE_TRANSITION";
    static final String EXTRA_GEOFENCES = "com.google.android.gms.location.TRIGGERING_GEOFENCES";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /** The event in intent, or null if intent is null or holds no geofencing event. */
    @SuppressWarnings({"unchecked", "deprecation"})
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        // LocationDevice never puts EXTRA_ERROR_CODE, so hasError is false for every event it
        // sends, while Play services also sends error events, such as GEOFENCE_NOT_AVAILABLE when
        // location access is turned off.
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        if (errorCode == -1 && transition == -1) {
            return null;
        }
        List<Geofence> geofences = (ArrayList<Geofence>) intent.getSerializableExtra(EXTRA_GEOFENCES);
        return new GeofencingEvent(errorCode, transition, geofences);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    /** The error code, or -1 if hasError() is false. */
    public int getErrorCode() {
        return errorCode;
    }

    /** GEOFENCE_TRANSITION_ENTER (1) or GEOFENCE_TRANSITION_EXIT (2); -1 for an error event. */
    public int getGeofenceTransition() {
        return transition;
    }

    /** The geofences that made this transition; null for an error event. */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
