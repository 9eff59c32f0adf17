// Stand-in for React Native's ReactApplication (React Native is a host program that can't run here).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
