/*
 * Posts a notification that opens a chosen screen when tapped, and turns detected-activity codes
 * into names. showNotification makes an Intent for the given activity class and puts it on top of
 * that class's parent stack with TaskStackBuilder. It wraps that stack in a PendingIntent, and
 * buildNotification builds the notification around that PendingIntent and the message. The static
 * activityName runs on its own and is what DetectedActivitiesService uses to label each activity
 * it sends to JavaScript.
 */
package app.charging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.DetectedActivity;
import com.zalretor.R;

public class ActivityNotifier {

    /**
     * The title is fixed and only the text varies. setAutoCancel removes the notification once the
     * user taps it, and the tap fires the PendingIntent given here.
     */
    private Notification buildNotification(String msg, PendingIntent pendingIntent, Context context) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(Color.RED).setContentText(msg)
                .setContentTitle("Geofence Notification!")
                .setContentIntent(pendingIntent)
                .setDefaults(7)
                .setAutoCancel(true);


        return notificationBuilder.build();
    }

    /**
     * Maps getType() codes to the names sent to JS. Codes not listed, such as 6, return an empty string.
     * Every matched code also logs getConfidence().
     */
    public static String activityName(DetectedActivity activity) {
        String status = "";
        // Cases match DetectedActivity constants. For example, a STILL reading with confidence 90
        // logs "Still: 90" and returns "STILL".
        switch (activity.getType()) {
            case DetectedActivity.IN_VEHICLE:
                Log.e("ActivityRecogition", "In Vehicle: " + activity.getConfidence());
                status = "IN_VEHICLE";
                break;
            case DetectedActivity.ON_BICYCLE:
                Log.e("ActivityRecogition", "On Bicycle: " + activity.getConfidence());
                status = "ON_BICYCLE";
                break;
            case DetectedActivity.ON_FOOT:
                Log.e("ActivityRecogition", "On Foot: " + activity.getConfidence());
                status = "ON_FOOT";
                break;
            case DetectedActivity.RUNNING:
                Log.e("ActivityRecogition", "Running: " + activity.getConfidence());
                status = "RUNNING";
                break;
            case DetectedActivity.STILL:
                Log.e("ActivityRecogition", "Still: " + activity.getConfidence());
                status = "STILL";
                break;
            case DetectedActivity.TILTING:
                Log.e("ActivityRecogition", "Tilting: " + activity.getConfidence());
                status = "TILTING";
                break;
            case DetectedActivity.WALKING:
                Log.e("ActivityRecogition", "Walking: " + activity.getConfidence());
                // This only logs. The returned status is WALKING whatever getConfidence() is.
                if (activity.getConfidence() >= 75) {//If our confidence in this activity is at least 75
                    Log.e("ActivityRecogition", "Are you walking?");
                }
                status = "WALKING";
                break;
            case DetectedActivity.UNKNOWN:
                Log.e("ActivityRecogition", "Unknown: " + activity.getConfidence());
                status = "UNKNOWN";
                break;
        }
        return status;
    }

    /**
     * Every call uses request code 0 with FLAG_UPDATE_CURRENT and notification id 0. A new call
     * therefore reuses the same PendingIntent slot and replaces any notification this method
     * posted before, instead of adding a second one.
     */
    public void showNotification(Context context, Class<?> cls, String notificationPayload, String message) {

        Intent notificationIntent = new Intent(context, cls);

        // addParentStack puts the parent activities declared for cls ahead of its own Intent, so
        // pressing back from the opened screen goes to its parent rather than leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(notificationIntent);

        // Get the PendingIntent containing the entire back stack
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, buildNotification(message, notificationPendingIntent, context));

    }
}
