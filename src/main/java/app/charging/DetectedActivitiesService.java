/*
 * Handles activity-recognition intents on the IntentService worker thread. For each probable
 * activity it updates In_Vehicle and Confidence in default shared preferences, which carry the
 * in-car state from one intent to the next. It also adds the activity's name and confidence to an
 * array that is emitted to JavaScript as ActivityEvents. When a reading ends the in-car state, it
 * parses the charger JSON received as dataAR and finds the charger nearest to
 * activityRecognition.latLng. It then either broadcasts to ChargerNotificationReceiver and emits
 * carStopped near, or emits carStopped far.
 */
package app.charging;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.zalretor.activityRecognition.activityRecognition;
import com.zalretor.reactNotifications.NotificationModule;

import java.util.ArrayList;

/**
 * nearestLocation, smallestDistance and chargerName hold the closest charger to the latest stop. A
 * smallestDistance of -1 means no charger has been measured yet.
 */
public class DetectedActivitiesService extends IntentService {

    Location nearestLocation = null;
    int smallestDistance = -1;
    private String chargerName;
    /**
     * Starts empty and is replaced only when an intent carries a non-null dataAR extra.
     */
    private String activityData = "";

    public DetectedActivitiesService() {
        super("DetectedActivitiesIS");
    }

    public void logMessage(String msg) {
        Log.e("DetectedActivitiesIS", msg);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a dataAR extra, or with a null one, the charger JSON kept from an earlier intent
        // is parsed again.
        if(intent.getStringExtra("dataAR") != null){
            activityData=intent.getStringExtra("dataAR");
            logMessage("onHandleIntent: data" +activityData );

        }

        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

        // Get the list of the probable activities associated with the current state of the
        // device, each with a confidence level.
        ArrayList<DetectedActivity> detectedActivities = (ArrayList) result.getProbableActivities();

        WritableNativeArray array = new WritableNativeArray();
        logMessage("activities detected");
        // Built before the loop but sent only when the nearest charger is under 300 metres.
        Intent intentBroadcast = new Intent(getApplicationContext(), ChargerNotificationReceiver.class);
        // Set only when some reading in this batch marks the car as stopped. It is later checked
        // by string equality, so both copies of this text must stay identical.
        String chargerMessage = "";
        for (DetectedActivity activity : detectedActivities) {
            // Activity types: 0 in vehicle, 4 unknown, 5 tilting
            if (activity.getType() == DetectedActivity.IN_VEHICLE && activity.getConfidence() > 45) {
                PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .edit()
                        .putBoolean("In_Vehicle", true)
                        .apply();
                PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .edit()
                        .putInt("Confidence", 45)
                        .apply();
            } else if (PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .getBoolean("In_Vehicle", false)
            ) {
                // While In_Vehicle is set, the flag is cleared by a reading whose getType() is not 0, 4
                // or 5 and whose getConfidence() exceeds the stored Confidence. That reading marks the car as
                // stopped.
                if (activity.getType() != DetectedActivity.IN_VEHICLE && activity.getType() != DetectedActivity.UNKNOWN &&
                        activity.getType() != DetectedActivity.TILTING
                        && PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .getInt("Confidence", 0) < activity.getConfidence()
                ) {

                    PreferenceManager
                            .getDefaultSharedPreferences(this)
                            .edit()
                            .putBoolean("In_Vehicle", false)
                            .apply();
                    chargerMessage = "Your car has stopped near charger ";
                }
            }

            // Every reading goes into the array, whichever branch it took; types that activityName
            // does not list get an empty name.
            WritableMap map = Arguments.createMap();
            map.putString("type", ActivityNotifier.activityName(activity));
            map.putInt("confidence", activity.getConfidence());
            array.pushMap(map);
        }
        // Uses the static reactContext held by NotificationModule and emits the whole array once
        // per intent.
        final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = NotificationModule.reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        emitter.emit("ActivityEvents", array);
        /*
         * charger notification when charger location is within 300 meters
         * */
        ChargerLocationParser parser = new ChargerLocationParser();
        // Parsed on every intent, even when no stop was found.
        ArrayList<ChargerLocation> chargerLocations = parser.parseChargers(activityData);
        if (chargerMessage.equals("Your car has stopped near charger ")) {
            // Reset so the search below starts fresh for this stop rather than comparing against a
            // charger from an earlier intent.
            smallestDistance = -1;
            for  (ChargerLocation chargerLocation:chargerLocations) {
                // Distance in metres from the Location held in activityRecognition.latLng to this
                // charger.
                float distance = activityRecognition.latLng.distanceTo(chargerLocation.location);
                if (smallestDistance == -1 || distance < smallestDistance) {
                    nearestLocation = chargerLocation.location;
                    // Truncated to whole metres, so 299.9 is stored as 299 and counts as under
                    // 300. A later charger wins only if its raw distance is below the stored
                    // truncated value, so an exact tie keeps the first one.
                    smallestDistance = (int) distance;
                    chargerName = chargerLocation.name;
                }
            }

            logMessage("smallestDistance" + smallestDistance);
            // Stays -1 when the charger list is empty, so neither a broadcast nor a carStopped
            // event follows.
            if (smallestDistance != -1) {
                final DeviceEventManagerModule.RCTDeviceEventEmitter carStoppedNear = NotificationModule.reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);

                // Example: a nearest charger at 250 m sends the broadcast, with data "Your car has
                // stopped near charger " plus the name, and emits near. At 300 m or more, only far
                // is emitted.
                if (smallestDistance < 300) {

                    intentBroadcast.putExtra("data", chargerMessage + chargerName);
                    intentBroadcast.putExtra("chargerName", "" + chargerName);

                    getApplicationContext().sendBroadcast(intentBroadcast);
                    carStoppedNear.emit("carStopped", "near");
                } else {
                    logMessage("distance is grater than 300");
                    carStoppedNear.emit("carStopped", "far");
                }
            }
        }
    }
}
