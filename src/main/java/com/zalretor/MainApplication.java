/*
 * Application object that owns the React Native host, created once per Application instance and
 * built from this class's package list.
 */
package com.zalretor;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

import app.onesignal.OneSignalPackage;

/**
 * The React host's package list: OneSignal's module and the app's own modules.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // OneSignal's package comes before the app's own package. Both build their module
            // instances when the host creates its bridge.
            return Arrays.<ReactPackage>asList(new OneSignalPackage(), new AppPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
