// Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognitionResult.
// The Play services app is a device service that no machine here has; this class carries its real
// API name.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One detection: the probable activities, most probable first. It rides as a Serializable extra
 * of the Intent sent to the PendingIntent given to requestActivityUpdates.
 */
public class ActivityRecognitionResult implements Serializable {
    /**
     * This is Serializable so it can ride as a Serializable extra, whereas Play services' class is
     * Parcelable.
     */
    private static final long serialVersionUID = 1L;

    static final String EXTRA_RESULT = "com.google.android.gms.location.ACTIVITY_RECOGNITION_RESULT";

    private final ArrayList<DetectedActivity> probableActivities;
    private final long time;
    private final long elapsedRealtimeMillis;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        // An empty list, or times of 0 or below, are accepted here, while Play services'
        // constructor throws IllegalArgumentException for them.
        this.probableActivities = new ArrayList<>(probableActivities);
        Collections.sort(this.probableActivities, new Comparator<DetectedActivity>() {
            @Override
            public int compare(DetectedActivity a, DetectedActivity b) {
                return Integer.compare(b.getConfidence(), a.getConfidence());
            }
        });
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    /** The result in intent, or null if it holds none. */
    @SuppressWarnings("deprecation")
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (intent == null) {
            return null;
        }
        Object result = intent.getSerializableExtra(EXTRA_RESULT);
        return result instanceof ActivityRecognitionResult ? (ActivityRecognitionResult) result : null;
    }

    /** The detected activities, most probable first (an ArrayList). */
    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }

    @Override
    public String toString() {
        return "ActivityRecognitionResult [probableActivities=" + probableActivities + ", timeMillis="
                + time + ", elapsedRealtimeMillis=" + elapsedRealtimeMillis + "]";
    }
}
