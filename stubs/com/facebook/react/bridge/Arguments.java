// Stand-in for React Native's Arguments (React Native is a host program that can't run here).
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
