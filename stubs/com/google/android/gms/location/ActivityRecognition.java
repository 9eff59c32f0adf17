// Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognition. The Play
// services app is a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/** Entry point of activity recognition. */
public class ActivityRecognition {
    private ActivityRecognition() {
    }

    /** A client whose PendingIntents are kept, per application, until removed. */
    public static ActivityRecognitionClient getClient(final Context context) {
        return new ActivityRecognitionClient() {
            @Override
            public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
                // detectionIntervalMillis is ignored, and detections come only when deliver is
                // called, whereas Play services uses it as the desired detection rate.
                LocationDevice.of(context).addActivityUpdates(callbackIntent);
                // The Task is already complete here, while Play services' Task completes later.
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
                LocationDevice.of(context).removeActivityUpdates(callbackIntent);
                return Tasks.forResult(null);
            }
        };
    }

    /**
     * The host's side, in place of the device's activity detector (not part of the Play services
     * API): one detection of activities, sent to every PendingIntent that context's application
     * registered with requestActivityUpdates and has not removed, as a fill-in Intent whose
     * ActivityRecognitionResult.extractResult gives them back, most probable first. Returns how
     * many PendingIntents it was sent to. An immutable PendingIntent (FLAG_IMMUTABLE) drops the
     * fill-in's extras, on a device as under Robolectric.
     */
    public static int deliver(Context context, List<DetectedActivity> activities) {
        return LocationDevice.of(context).deliverActivities(activities);
    }
}
