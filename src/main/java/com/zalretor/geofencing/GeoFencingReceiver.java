/*
 * Receives geofence broadcasts sent through the PendingIntent that both geofencing classes
 * register. Each broadcast is forwarded to JavaScript as an "onGeoFenceTransition" event with the
 * value "enter" or "exit". The emitter comes from the static NotificationModule.reactContext, so
 * events are dropped while it is null. describeEvent formats a readable summary of a transition.
 */
package com.zalretor.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zalretor.reactNotifications.NotificationModule;

import java.util.ArrayList;
import java.util.List;

public class GeoFencingReceiver extends BroadcastReceiver {
    /**
     * Replaced on each onReceive with the context of that broadcast.
     */
    Context context;

    private static final String TAG = "GeoIntentService";

    public GeoFencingReceiver() {
    }

    /**
     * Builds a text for the transition (1 = enter, 2 = exit) followed by the request ids of the geofences.
     */
    private String describeEvent(int transitionType, List<Geofence> triggeringGeofences) {
        StringBuilder status = null;
        if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
            status = new StringBuilder();
            status.append("Entering ");
        } else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
            status = new StringBuilder();
            status.append("Exiting ");
        }

        ArrayList<String> triggerIds = new ArrayList<>();
        // Ids are joined with ", ", so entering fences A and B gives "Entering A, B".
        for (Geofence geofence : triggeringGeofences) {
            triggerIds.add(geofence.getRequestId());
        }
        return status + TextUtils.join(", ", triggerIds);


    }

    public void log(String str) {
        Log.e(TAG, str);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        log("onHandleIntent");
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // On error only the code is logged, and no event is emitted.
        if (event.hasError()) {
            log("Geo fencing Event error " + event.getErrorCode());
        } else {
            int transitionType = event.getGeofenceTransition();
            log("onHandleIntent" + transitionType);

            List<Geofence> triggeringGeofences = event.getTriggeringGeofences();
            // Only the first triggering fence decides the event. When several fire together, the
            // others are not looked at.
            Geofence geofence = triggeringGeofences.get(0);

            // "enter" only for type 1 on the fence "zalretor". Any other type or id emits
            // "exit", including entering another charger.
            if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER && geofence.getRequestId().equals("zalretor")) {
                log("You are inside");
                if (NotificationModule.reactContext != null) {
                    NotificationModule.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onGeoFenceTransition", "enter");
                }

            } else {
                log("You are outside");
                if (NotificationModule.reactContext != null) {
                    NotificationModule.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onGeoFenceTransition", "exit");
                }
            }
            describeEvent(transitionType, triggeringGeofences);

        }

    }
}
