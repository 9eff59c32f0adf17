/*
 * Registers with JS under the name NotificationModule and stores its context in a static field.
 * Native code outside React can reach the running bridge through that field.
 */
package com.zalretor.reactNotifications;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Keeps the React context of the running app, through which native code emits events to JS. It
 * stays null while the app is not running.
 */
public class NotificationModule extends ReactContextBaseJavaModule {
    public static ReactApplicationContext reactContext;

    public NotificationModule(ReactApplicationContext context) {
        super(context);
        // The last module constructed wins: each new instance replaces the context stored by the
        // one before it.
        reactContext = context;
    }

    @Override
    public String getName() {
        return "NotificationModule";
    }
}
