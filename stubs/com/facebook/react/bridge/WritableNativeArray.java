// Stand-in for React Native's WritableNativeArray (React Native is a host program that can't run here).
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray {
    private final ArrayList<Object> values = new ArrayList<>();

    public void pushMap(WritableMap map) {
        values.add(map.toHashMap());
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }
}
