/*
 * Checks that geofence transitions reach JS as onGeoFenceTransition events on
 * NotificationModule.reactContext. setUp starts MainActivity, grants location permissions and
 * turns GPS on. moveTo feeds one simulated GPS location, runs the main looper and returns the
 * events emitted in between. The fences come either from a GeoFencingActivity started directly on
 * the React context or from activityRecognition.turnOn with a charger list.
 */
package com.zalretor.geofencing;

import static com.zalretor.activityRecognition.activityRecognitionTest.chargers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalretor.MainActivity;
import com.zalretor.activityRecognition.activityRecognitionTest;
import com.zalretor.reactNotifications.NotificationModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GeofencingTest {
    Application app;
    LocationManager locationManager;
    /**
     * Starts at 10 s, and each moveTo adds 2 s, so successive locations get strictly later times:
     * 12 000, 14 000 and so on.
     */
    long time = 10_000;

    @Before
    public void setUp() {
        app = Robolectric.buildActivity(MainActivity.class).setup().get().getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The device reaches latitude, longitude; returns the transitions JS got. */
    List<Map.Entry<String, Object>> moveTo(double latitude, double longitude) {
        // Clearing first limits the result to this move's events; the copy returned keeps them
        // after the next clear.
        NotificationModule.reactContext.getEmittedEvents().clear();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The field is advanced and this location's time set in one step; the elapsed-realtime
        // value is that time in nanoseconds.
        fix.setTime(time += 2000);
        fix.setElapsedRealtimeNanos(time * 1_000_000);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(NotificationModule.reactContext.getEmittedEvents());
    }

    GeoFencingActivity started() {
        GeoFencingActivity geofencing = new GeoFencingActivity(NotificationModule.reactContext);
        // onStart must run before any move, and the looper is idled so whatever it posted has
        // completed.
        geofencing.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        return geofencing;
    }

    int locationLogs() {
        // Counts MainActivity-tagged log lines that start with Location Change; the assertions
        // below expect one per location received while started.
        return (int) ShadowLog.getLogsForTag("MainActivity").stream().filter(log -> log.msg.startsWith("Location Change")).count();
    }

    @Test
    public void zalretorFenceTransitionsReachJs() {
        started();

        // The first location yields exactly one enter, and moving north to latitude 30.36 yields
        // exactly one exit.
        assertEquals(List.of(Map.entry("onGeoFenceTransition", "enter")), moveTo(30.3507911, 76.9000555));
        assertEquals(List.of(Map.entry("onGeoFenceTransition", "exit")), moveTo(30.36, 76.9000555));
    }

    @Test
    public void startRegistersTheFenceAndLogsLocationsUntilStop() {
        GeoFencingActivity geofencing = started();
        assertEquals(List.of(Map.entry("onGeoFenceTransition", "exit")), moveTo(30.36, 76.9));
        assertEquals(1, locationLogs());

        // After onStop the next move must add no log line, so the count stays at 1.
        geofencing.onStop();
        moveTo(30.37, 76.9);

        assertEquals(1, locationLogs());
    }

    @Test
    public void enteringAChargerFenceIsReportedAsExit() {
        // start() resets the module and places the device at 59 N 18 E; the charger's fence sits
        // at 59.05 N, which the move below lands on.
        activityRecognitionTest.start(app).turnOn(chargers("Charger", 0.05));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(Map.entry("onGeoFenceTransition", "exit")), moveTo(59.05, 18.0));
    }
}
