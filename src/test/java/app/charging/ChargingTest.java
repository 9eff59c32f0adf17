/*
 * Robolectric tests of the car-stop flow. JS turns activity recognition on with charger data, and
 * ActivityRecognitionService registers for readings. Each delivered reading runs
 * DetectedActivitiesService, which emits events to JS through NotificationModule's context. A
 * confident stop near a charger broadcasts to ChargerNotificationReceiver, which shows a toast and
 * posts a notification that reopens MainActivity. The helpers drive each step by hand: turnOn
 * starts the service the app asked for, detect delivers one reading and runs the service it
 * started, and idle runs posted main-thread work before each assertion.
 */
package app.charging;

import static com.zalretor.activityRecognition.activityRecognitionTest.chargers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.WritableNativeArray;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.zalretor.MainActivity;
import com.zalretor.activityRecognition.activityRecognitionTest;
import com.zalretor.reactNotifications.NotificationModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {
    /**
     * Prefix of every charger message; the charger's name follows it.
     */
    static final String STOPPED = "Your car has stopped near charger ";

    Application app;

    @Before
    public void setUp() {
        // Building MainActivity also brings up the Application the tests use, and its onCreate
        // sets MainActivity.activity.
        app = Robolectric.buildActivity(MainActivity.class).setup().get().getApplication();
        // Location and activity recognition permissions are granted in every test before
        // recognition starts.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACTIVITY_RECOGNITION");
    }

    void idle() {
        // Robolectric's paused main looper runs posted tasks, toasts and callbacks only when
        // idled, so each step idles before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** JS turns recognition on with data; Android starts ActivityRecognitionService as asked. */
    ServiceController<ActivityRecognitionService> turnOn(String data) {
        activityRecognitionTest.start(app).turnOn(data);
        idle();
        // Robolectric does not start services itself, so the intent the app asked to start is read
        // back and run through a ServiceController.
        ServiceController<ActivityRecognitionService> service = Robolectric.buildService(ActivityRecognitionService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        return service;
    }

    /** One detection, handled by the DetectedActivitiesService that it starts; returns what JS got. */
    List<Map.Entry<String, Object>> detect(int type, int confidence) {
        // Cleared first, so the returned list holds only what this one reading emitted.
        NotificationModule.reactContext.getEmittedEvents().clear();
        ActivityRecognition.deliver(app, List.of(new DetectedActivity(type, confidence)));
        Intent intent = shadowOf(app).getNextStartedService();
        // onHandleIntent is called directly, so the reading is handled synchronously on the test
        // thread.
        Robolectric.buildIntentService(DetectedActivitiesService.class, intent).create().get().onHandleIntent(intent);
        idle();
        return NotificationModule.reactContext.getEmittedEvents();
    }

    Notification notification() {
        // Reads notification id 0, which holds whatever was posted there most recently.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    static String text(Notification notification) {
        return notification.extras.getCharSequence("android.title") + ": " + notification.extras.getCharSequence("android.text");
    }

    List<String> chargerBroadcasts() {
        List<String> messages = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // filterEquals ignores extras, so every broadcast aimed at ChargerNotificationReceiver
            // matches, whatever its data.
            if (new Intent(app, ChargerNotificationReceiver.class).filterEquals(intent)) {
                messages.add(intent.getStringExtra("data") + "|" + intent.getStringExtra("chargerName"));
            }
        }
        return messages;
    }

    @Test
    public void recognitionServiceRunsInForegroundAndRemovesItsUpdatesWhenDestroyed() {
        // Started directly, without turnOn, with an empty JSON object as dataAR.
        ServiceController<ActivityRecognitionService> service = Robolectric.buildService(ActivityRecognitionService.class,
                new Intent(app, ActivityRecognitionService.class).putExtra("dataAR", "{}")).create().startCommand(0, 1);
        idle();
        // 200 is the foreground notification id the test expects the service to use.
        assertEquals(200, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("Activity updates enabled", ShadowToast.getTextOfLatestToast());
        // A second start command must not register twice: deliver still counts 1 here, and 0 after
        // destroy.
        service.startCommand(0, 2);
        assertEquals(1, ActivityRecognition.deliver(app, List.of(new DetectedActivity(DetectedActivity.STILL, 90))));

        service.destroy();
        idle();

        assertEquals("Activity updates removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ActivityRecognition.deliver(app, List.of(new DetectedActivity(DetectedActivity.STILL, 90))));
    }

    @Test
    public void aRecognitionServiceRestartedWithoutDataStillReportsReadings() {
        // Passes a null intent, as Android does when it restarts a service; readings must still be
        // reported.
        Robolectric.buildService(ActivityRecognitionService.class).create().get().onStartCommand(null, 0, 1);
        idle();
        // Readings reach JS as ActivityEvents, an array of maps of type name and confidence.
        assertEquals(List.of(Map.entry("ActivityEvents", List.of(Map.of("type", "STILL", "confidence", 90)))),
                toLists(detect(DetectedActivity.STILL, 90)));
    }

    @Test
    public void carStoppingNearAChargerTellsJsAndNotifies() {
        // Only Near at 0.00265 yields a charger message; Far at 0.05 never appears in the
        // broadcasts.
        turnOn(chargers("Far", 0.05, "Near", 0.00265));

        assertEquals(List.of(Map.entry("ActivityEvents", List.of(Map.of("type", "IN_VEHICLE", "confidence", 80)))),
                toLists(detect(DetectedActivity.IN_VEHICLE, 80)));
        // The vehicle reading alone only reports the activity; the confident STILL after it also
        // emits carStopped with "near".
        assertEquals(List.of(Map.entry("ActivityEvents", List.of(Map.of("type", "STILL", "confidence", 90))),
                Map.entry("carStopped", "near")), toLists(detect(DetectedActivity.STILL, 90)));

        // data is STOPPED plus the charger's name, and chargerName is the name alone.
        assertEquals(List.of(STOPPED + "Near|Near"), chargerBroadcasts());
        assertEquals("Activity Recognition: " + STOPPED + "Near", text(notification()));
    }

    @Test
    public void chargerNotificationTapOpensTheAppWithItsData() throws Exception {
        // Each broadcast shows its data as a toast and posts under notification id 0, so B's
        // notification replaces A's.
        app.sendBroadcast(new Intent(app, ChargerNotificationReceiver.class).putExtra("data", "Stopped near A").putExtra("chargerName", "A"));
        idle();
        assertEquals("Stopped near A", ShadowToast.getTextOfLatestToast());
        assertEquals("Activity Recognition: Stopped near A", text(notification()));
        app.sendBroadcast(new Intent(app, ChargerNotificationReceiver.class).putExtra("data", "Stopped near B").putExtra("chargerName", "B"));
        idle();

        // Tapping the notification left after both broadcasts opens MainActivity with B's data and
        // name, not A's.
        notification().contentIntent.send();
        idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Stopped near B", opened.getStringExtra("data"));
        assertEquals("B", opened.getStringExtra("chargerName"));
    }

    @Test
    public void activityNotifierNamesActivitiesAndNotifiesWithTheClassToOpen() throws Exception {
        List<String> names = new ArrayList<>();
        for (int type = 0; type <= 8; type++) {
            names.add(ActivityNotifier.activityName(new DetectedActivity(type, 50)));
        }
        // Type 6 is not a DetectedActivity constant and is named by the empty string; 0 to 5, 7
        // and 8 map to their constant names.
        assertEquals(List.of("IN_VEHICLE", "ON_BICYCLE", "ON_FOOT", "STILL", "UNKNOWN", "TILTING", "", "WALKING", "RUNNING"), names);

        // showNotification titles its notification "Geofence Notification!", and tapping it opens
        // the class passed in, here MainActivity.
        new ActivityNotifier().showNotification(app, MainActivity.class, "payload", "Charger close");
        assertEquals("Geofence Notification!: Charger close", text(notification()));
        notification().contentIntent.send();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyAConfidentReadingOtherThanVehicleUnknownOrTiltingMarksAStop() {
        turnOn(chargers("Near", 0.001));
        // Confidence must exceed 45 both for the vehicle reading that arms a stop and for the
        // reading that marks it. IN_VEHICLE 45 arms nothing, so STILL 90 brings only
        // ActivityEvents. IN_VEHICLE 46 arms a stop; TILTING 90, UNKNOWN 90 and WALKING 45 leave
        // it armed, and WALKING 46 reports it. The next STILL 90 reports no stop, since that stop
        // has already been reported.
        detect(DetectedActivity.IN_VEHICLE, 45);
        assertEquals(1, detect(DetectedActivity.STILL, 90).size());

        detect(DetectedActivity.IN_VEHICLE, 46);
        assertEquals(1, detect(DetectedActivity.TILTING, 90).size());
        assertEquals(1, detect(DetectedActivity.UNKNOWN, 90).size());
        assertEquals(1, detect(DetectedActivity.WALKING, 45).size());
        // Index 1 follows the ActivityEvents entry at index 0.
        assertEquals(Map.entry("carStopped", "near"), detect(DetectedActivity.WALKING, 46).get(1));
        assertEquals(1, detect(DetectedActivity.STILL, 90).size());
    }

    @Test
    public void aStopAt300mOrMoreIsFar() {
        // At312m at -0.0028 lies at or beyond the 300 m limit named by the test, so the stop is
        // reported as far.
        turnOn(chargers("At312m", -0.0028));
        detect(DetectedActivity.IN_VEHICLE, 80);

        assertEquals(Map.entry("carStopped", "far"), detect(DetectedActivity.STILL, 90).get(1));
        // A far stop is still reported to JS but sends no charger broadcast.
        assertEquals(List.of(), chargerBroadcasts());
    }

    /** The events with the JS arrays as lists. */
    static List<Map.Entry<String, Object>> toLists(List<Map.Entry<String, Object>> events) {
        List<Map.Entry<String, Object>> plain = new ArrayList<>();
        for (Map.Entry<String, Object> event : events) {
            // A WritableNativeArray does not equal a List, so it is converted to an ArrayList to
            // compare against List.of; other values stay as they are.
            Object data = event.getValue() instanceof WritableNativeArray
                    ? ((WritableNativeArray) event.getValue()).toArrayList() : event.getValue();
            plain.add(Map.entry(event.getKey(), data));
        }
        return plain;
    }
}
