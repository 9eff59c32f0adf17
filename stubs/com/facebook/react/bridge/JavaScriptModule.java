// Stand-in for React Native's JavaScriptModule (React Native is a host program that can't run here).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
