/*
 * Builds MainActivity under Robolectric and checks that its application's React Native host
 * registers RNOneSignal, looked up as the first native module of the host's instance manager.
 */
package app.onesignal;

import static org.junit.Assert.assertEquals;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.onesignal.rnonesignalandroid.RNOneSignal;
import com.zalretor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneSignalPackageTest {
    @Test
    public void theReactHostGetsTheOneSignalModule() {
        ReactInstanceManager host = ((ReactApplication) Robolectric.buildActivity(MainActivity.class).setup().get()
                .getApplication()).getReactNativeHost().getReactInstanceManager();

        // Only index 0 is read, so the test also fixes the order: the OneSignal module must come
        // before any other native module.
        NativeModule module = host.getNativeModules().get(0);
        assertEquals(RNOneSignal.class, module.getClass());
    }
}
