/*
 * Starts MainActivity under Robolectric and checks three things. The React host's instance manager
 * must have created exactly the OneSignal, activityRecognition and NotificationModule native
 * modules. Starting must also set the static MainActivity.activity to this activity, and
 * NotificationModule.reactContext to a context over its application.
 */
package com.zalretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.zalretor.reactNotifications.NotificationModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startCreatesTheModulesOfEveryPackage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<String> names = new ArrayList<>();
        for (NativeModule module : ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager().getNativeModules()) {
            names.add(module.getName());
        }
        // List equality also compares order, so the same modules registered in another order fail
        // this check.
        assertEquals(List.of("OneSignal", "activityRecognition", "NotificationModule"), names);
        assertSame(activity, MainActivity.activity);
        assertSame(activity.getApplication(), NotificationModule.reactContext.getBaseContext());
    }
}
