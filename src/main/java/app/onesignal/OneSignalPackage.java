/*
 * Exposes one native module, RNOneSignal, to the React Native bridge, built on the given
 * application context, and adds no view managers.
 */
package app.onesignal;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.onesignal.rnonesignalandroid.RNOneSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OneSignalPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fixed-size list holding a new module instance each time React asks for modules.
        return Arrays.<NativeModule>asList(new RNOneSignal(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

}
