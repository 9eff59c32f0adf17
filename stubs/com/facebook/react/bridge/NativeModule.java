// Stand-in for React Native's NativeModule (React Native is a host program that can't run here).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
