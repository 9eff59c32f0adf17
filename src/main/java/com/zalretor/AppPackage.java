/*
 * React Native reads this package's two lists when it builds the bridge: native modules from
 * createNativeModules and view managers from createViewManagers, which returns an empty list.
 * MainApplication lists this package in its host.
 */
package com.zalretor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zalretor.activityRecognition.activityRecognition;
import com.zalretor.reactNotifications.NotificationModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's own native modules for JavaScript; no native views.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // New module instances are built on every call, and each NotificationModule constructed
        // replaces that class's static reactContext.
        return Arrays.<NativeModule>asList(new activityRecognition(reactContext), new NotificationModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
