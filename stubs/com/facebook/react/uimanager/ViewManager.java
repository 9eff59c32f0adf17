// Stand-in for React Native's ViewManager (React Native is a host program that can't run here).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
