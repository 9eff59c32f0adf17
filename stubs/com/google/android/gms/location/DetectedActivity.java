// Stand-in for Google Play services' com.google.android.gms.location.DetectedActivity. The Play
// services app is a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.location;

import java.io.Serializable;

/** One activity the device detected, with a confidence of 0 to 100. */
public class DetectedActivity implements Serializable {
    /**
     * This is Serializable so it can travel inside ActivityRecognitionResult, whereas Play
     * services' DetectedActivity is Parcelable.
     */
    private static final long serialVersionUID = 1L;

    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;
    public static final int TILTING = 5;
    public static final int WALKING = 7;
    public static final int RUNNING = 8;

    private final int type;
    private final int confidence;

    public DetectedActivity(int activityType, int confidence) {
        this.type = activityType;
        this.confidence = confidence;
    }

    public int getType() {
        return type;
    }

    public int getConfidence() {
        return confidence;
    }

    @Override
    public String toString() {
        return "DetectedActivity [type=" + type + ", confidence=" + confidence + "]";
    }
}
