// Stand-in for OneSignal's React Native module (OneSignal is a push service; no registry serves it).
package com.onesignal.rnonesignalandroid;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Unlike OneSignal's module, this one exposes no React methods.
 */
public class RNOneSignal extends ReactContextBaseJavaModule {
    public RNOneSignal(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "OneSignal";
    }
}
