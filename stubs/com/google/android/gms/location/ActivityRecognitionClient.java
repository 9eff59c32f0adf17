// Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognitionClient.
// The Play services app is a device service that no machine here has; this interface carries its
// real API name.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

/** Activity recognition updates; ActivityRecognition.getClient gives one. */
public interface ActivityRecognitionClient {
    /** Sends each detection to callbackIntent, with an ActivityRecognitionResult in its extras. */
    Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent);

    /** Stops the updates of a PendingIntent equal to callbackIntent. */
    Task<Void> removeActivityUpdates(PendingIntent callbackIntent);
}
