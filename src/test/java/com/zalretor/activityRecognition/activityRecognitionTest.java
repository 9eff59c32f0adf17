/*
 * Drives the activityRecognition React module through turnOn and turnOff, with charger lists built
 * as JSON around a fixed device position. It checks notifications, the geofences reported through
 * GeoFencingReceiver broadcasts, GPS location requests and the handoff to
 * ActivityRecognitionService and DetectedActivitiesService. setUp starts MainActivity so the React
 * host builds its modules, and start() then resets the module's static state and places the
 * device. status() reads the module's state through the getStatus callback, and notified() reads
 * the shadow notification manager. fences() moves the device far away and collects the geofence
 * ids the resulting broadcasts carry.
 */
package com.zalretor.activityRecognition;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.Geofence;
import com.zalretor.MainActivity;
import com.zalretor.geofencing.GeoFencingReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.charging.ActivityRecognitionService;
import app.charging.DetectedActivitiesService;

@RunWith(RobolectricTestRunner.class)
public class activityRecognitionTest {
    // The device stands at 59 N 18 E; 0.001 degrees of latitude is about 111 m there.
    static final double LAT = 59.0, LON = 18.0;

    Application app;
    MainActivity main;
    activityRecognition module;
    LocationManager locationManager;

    /** The chargers JSON that JS hands to turnOn: names, each followed by its latitude offset. */
    public static String chargers(Object... nameThenOffset) {
        StringBuilder json = new StringBuilder("{\"charger_locations\":[");
        // Arguments come in name/offset pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name. Each offset is cast, so it must be a
        // Double. Example: chargers("Near", 0.001) gives one entry at latitude 59.001, longitude
        // 18.0.
        for (int i = 0; i < nameThenOffset.length; i += 2) {
            // The comma goes before every entry but the first, which keeps the array valid JSON.
            json.append(i > 0 ? "," : "").append("{\"name\":\"").append(nameThenOffset[i])
                    .append("\",\"position\":{\"latitude\":").append(LAT + (double) nameThenOffset[i + 1])
                    .append(",\"longitude\":").append(LON).append("}}");
        }
        return json.append("]}").toString();
    }

    /** The running app's module, with the device at LAT, LON and location on. */
    public static activityRecognition start(Application app) {
        // isOn is set through reflection and latLng directly; both are static and so outlive a
        // single test, and clearing them makes every test begin with the module off.
        ReflectionHelpers.setStaticField(activityRecognition.class, "isOn", false);
        activityRecognition.latLng = null;
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider's last known location sits exactly at LAT, LON with time 1000 ms, so a
        // charger's latitude offset alone sets its distance from the device.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(0, 1000));
        // The React host built its modules when MainActivity started; this returns the live
        // activityRecognition instance, or null if the host holds none.
        for (NativeModule module : ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getNativeModules()) {
            if (module instanceof activityRecognition) {
                return (activityRecognition) module;
            }
        }
        return null;
    }

    public static Location fix(double offset, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT + offset);
        location.setLongitude(LON);
        location.setTime(time);
        // Elapsed realtime is the same millisecond time in nanoseconds (1000 ms gives
        // 1,000,000,000 ns), so both clocks of the location agree.
        location.setElapsedRealtimeNanos(time * 1_000_000);
        return location;
    }

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = main.getApplication();
        module = start(app);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    Object status() {
        Object[] answer = new Object[1];
        // The status is the callback's second argument. The holder is read right after the call,
        // so a callback that runs later leaves null here.
        module.getStatus(args -> answer[0] = args[1]);
        return answer[0];
    }

    void idle() {
        // Runs everything queued on the main looper, so posted work has finished before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> notified() {
        List<String> texts = new ArrayList<>();
        // Each notification becomes "title: text" from its extras; a missing extra shows as the
        // word null.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .forEach(n -> texts.add(n.extras.getCharSequence("android.title") + ": " + n.extras.getCharSequence("android.text")));
        return texts;
    }

    /** Request ids of the geofences that the first fix (far from all) reports as exited. */
    List<String> fences() {
        // One degree north is about 111 km, outside every charger these tests use, so each
        // registered fence reports an exit and its id shows up; with no fences nothing is
        // broadcast.
        shadowOf(locationManager).simulateLocation(fix(1, 5000));
        idle();
        List<String> ids = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // filterEquals ignores extras, so this matches every broadcast aimed at
            // GeoFencingReceiver whatever geofence data it carries.
            if (new Intent(app, GeoFencingReceiver.class).filterEquals(intent)) {
                for (Geofence geofence : GeofencingEvent.fromIntent(intent).getTriggeringGeofences()) {
                    ids.add(geofence.getRequestId());
                }
            }
        }
        return ids;
    }

    @Test
    public void turnOnNotifiesTheNearChargerWatchesEveryChargerAndStartsRecognition() {
        String data = chargers("Near", 0.001, "Far", 0.05);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, "android.permission.ACTIVITY_RECOGNITION");
        // Read before turnOn to show the module starts off, which start() ensured by clearing
        // isOn.
        assertEquals(false, status());

        module.turnOn(data);
        idle();

        assertEquals(true, status());
        // Only Near, about 111 m away, is announced; Far at 0.05 degrees, about 5.5 km, gets no
        // notification but still gets a fence, as the next check shows.
        assertEquals(List.of("Geofence Notification!: closestLocation "), notified());
        assertEquals(List.of("Near", "Far"), fences());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ActivityRecognitionService.class.getName(), start.getComponent().getClassName());
        assertEquals(data, start.getStringExtra("dataAR"));
        // The service is created and started before deliver, so the STILL detection at confidence
        // 90 finds exactly one receiver, which starts DetectedActivitiesService with the same
        // dataAR extra.
        Robolectric.buildService(ActivityRecognitionService.class, start).create().startCommand(0, 1);
        idle();
        assertEquals(1, ActivityRecognition.deliver(app, List.of(new DetectedActivity(DetectedActivity.STILL, 90))));
        Intent detected = shadowOf(app).getNextStartedService();
        assertEquals(DetectedActivitiesService.class.getName(), detected.getComponent().getClassName());
        assertEquals(data, detected.getStringExtra("dataAR"));

        // turnOff is checked both through the stopped service and through the status going back to
        // false.
        module.turnOff();

        assertEquals(ActivityRecognitionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(false, status());
    }

    @Test
    public void onlyAChargerUnder300mIsNotified() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // The offsets -0.0028 and 0.00265 put the chargers about 312 m south and 295 m north, on
        // either side of the 300 m limit.
        module.turnOn(chargers("At312m", -0.0028));
        idle();
        assertEquals(List.of(), notified());

        // A second turnOn without turnOff is accepted and measures again with the new list.
        module.turnOn(chargers("At295m", 0.00265));
        idle();
        assertEquals(1, notified().size());

        // Each check measures afresh: a far charger after a near one notifies nothing.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        module.turnOn(chargers("At312m", -0.0028));
        idle();
        assertEquals(List.of(), notified());
    }

    @Test
    public void turnOffRemovesTheGeofencesAndLocationUpdates() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        module.turnOn(chargers("Near", 0.001));
        idle();
        // Exactly one GPS request shows that turnOn subscribed to location updates; turnOff must
        // remove it.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        module.turnOff();

        // fences() moves the device after turnOff, so an empty list means no geofence remained to
        // report an exit.
        assertEquals(List.of(), fences());
        assertEquals(List.of(), shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER));
    }

    @Test
    public void withoutChargersOrLocationPermissionNothingStarts() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // An empty charger list and text that is not JSON are both dropped before any permission
        // request, which the null check below proves.
        module.turnOn("{\"charger_locations\":[]}");
        module.turnOn("not json");
        idle();
        assertNull(shadowOf(main).getLastRequestedPermission());
        // With location denied, turnOn asks the activity for permission and starts nothing: no
        // service, notification or fence.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        module.turnOn(chargers("Near", 0.001));
        idle();

        assertEquals(false, status());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(List.of(), notified());
        assertEquals(List.of(), fences());
        // Array equality is order-sensitive, so coarse location must be requested before fine.
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }
}
