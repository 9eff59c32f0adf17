// Stand-in for React Native's ReactContext (React Native is a host program that can't run here).
// What JS would receive through RCTDeviceEventEmitter.emit is kept in getEmittedEvents().
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<Map.Entry<String, Object>> emittedEvents = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
            (eventName, data) -> emittedEvents.add(new AbstractMap.SimpleEntry<>(eventName, data));

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
    }

    public List<Map.Entry<String, Object>> getEmittedEvents() {
        return emittedEvents;
    }
}
