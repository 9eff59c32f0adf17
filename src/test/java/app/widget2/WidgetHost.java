/*
 * Sets up the host side of the widget tests: setUp writes the token and "DATA" preferences the way
 * the JS side does and resets static widget state, BackEnd serves fixed prices, tariffs and cars
 * from a local server on the app's API port, and place, remove and shown play the home screen's
 * part through Robolectric's ShadowAppWidgetManager. Tests call setUp, then start the back end,
 * then place widgets, and poll with await because answers arrive on another thread. price and the
 * tariff constants let tests compute the values the server will send.
 */
package app.widget2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;
import app.chargestatus.data.AppSettings;
import app.chargestatus.data.FeatureFlags;
import app.logging.WidgetLogger;
import backend.ChargeStatusServer;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonParser;
import com.zalretor.AppState;
import com.zalretor.R;
import com.zalretor.reactNotifications.NotificationModule;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import java.net.BindException;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

/** The host's part in the widget tests: keystore, token, "DATA" preferences, back end, home screen. */
public final class WidgetHost {
    /**
     * The token written to the encrypted preferences and handed to the server when it starts.
     */
    public static final String TOKEN = "test-token";
    /**
     * Per-kWh tariffs of DSO radius, written into the back end's JSON.
     */
    public static final double TARIFF_DAY = 30.25, TARIFF_NIGHT = 10.75;

    /** The back end's DK2 price at a local hour; DSO "radius" has its day tariff from 6 to 22. */
    public static double price(int hour) {
        // For example hour 0 gives 40.5 and hour 23 gives 63.5.
        return 40.5 + hour;
    }

    /** Stores the token (null: none) and "DATA" values as the JS side does; clears the widgets' state. */
    public static Context setUp(String token, Object... data) {
        // MasterKeys.getOrCreate below asks the Android keystore for its key, so the provider is
        // installed first.
        keystore.AndroidKeyStoreProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        // The system sends a provider's broadcasts to it alone; Robolectric hands an explicit
        // APPWIDGET_UPDATE to every receiver whose filter matches, so providers match by class only.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider) {
                context.unregisterReceiver(wrapper.broadcastReceiver);
                context.registerReceiver(wrapper.broadcastReceiver, new IntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            }
        }
        try {
            // With null no token is written, so the widgets see no login.
            if (token != null) {
                EncryptedSharedPreferences.create("secret_shared_prefs", MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM).edit().putString("accessTokenBearer", token).commit();
            }
        } catch (Exception e) {
            // Keystore or encryption failures fail the test at once.
            throw new AssertionError(e);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit();
        // data holds key-value pairs: a Boolean value is stored as a boolean and anything else is
        // cast to String, so an odd count or another value type throws.
        for (int i = 0; i < data.length; i += 2) {
            if (data[i + 1] instanceof Boolean) editor.putBoolean((String) data[i], (Boolean) data[i + 1]);
            else editor.putString((String) data[i], (String) data[i + 1]);
        }
        editor.commit();
        // These statics keep their values from one widget run to the next; clearing them gives
        // every test no selected car, no chooser and no cached cars.
        AppSettings.selectedCarId = "";
        AppSettings.fetchOnUpdate = false;
        AppSettings.chooserShown = false;
        FeatureFlags.INSTANCE.setChooserShown(false);
        AppState.Companion.setSelectedCarId("");
        NotificationModule.reactContext = null;
        WidgetLogger.INSTANCE.setCars(new HashMap<>());
        return context;
    }

    /** The back end stand-in on the app's port: zone DK2, DSO radius, two cars (CAR-B a climate car). */
    public static class BackEnd extends ExternalResource {
        /**
         * null while stopped; start loops until it is set.
         */
        private ChargeStatusServer server;

        public void start() throws Exception {
            StringBuilder hourly = new StringBuilder();
            // Comma-separated prices for hours 0 to 23: 40.5,41.5,…,63.5.
            for (int hour = 0; hour < 24; hour++) hourly.append(hour == 0 ? "" : ",").append(price(hour));
            Path file = Files.createTempFile("backend", ".json");
            file.toFile().deleteOnExit();
            // Written with single quotes for readability, then swapped for double quotes to make
            // valid JSON.
            Files.writeString(file, ("{'zones':{'DK2':{'currency':'DKK','unit':'øre/kWh','source':'test','hourly':[" + hourly
                    + "]}},'dsos':{'radius':{'tariffDay':" + TARIFF_DAY + ",'tariffNight':" + TARIFF_NIGHT
                    + ",'dayFromHour':6,'nightFromHour':22}},'cars':["
                    + "{'id':'CAR-A','name':'Leaf','soc':57,'chargingStatusCode':2,'label':'Ready 07:00'},"
                    + "{'id':'CAR-B','name':'Zoe','soc':81,'chargingStatusCode':4,'label':'','planCarId':'climate-CAR-B'}]}").replace('\'', '"'));
            // A BindException means the port is still taken, so binding is retried every 100 ms,
            // up to 301 tries or about 30 s, before the exception is thrown.
            for (int attempt = 0; server == null; attempt++) {
                try {
                    // The port comes from api_base_url, so the app's own client reaches this
                    // server.
                    server = ChargeStatusServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort(), file, TOKEN);
                } catch (BindException e) {
                    if (attempt == 300) throw e;
                    Thread.sleep(100);
                }
            }
        }

        public void stop() {
            if (server != null) server.stop();
            // Clearing the field lets start bind again later and makes a second stop do nothing.
            server = null;
        }

        @Override
        protected void after() {
            // Called by JUnit after each test, so no server holds the port for the next one.
            stop();
        }
    }

    /** Runs the main looper until the condition holds: the back end answers on another thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds 20 ms apart, about 30 s plus the looper work.
        for (int i = 0; i < 1500; i++) {
            // Runs the main looper's queued work first, so results posted from the server thread
            // take effect before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("the widget did not come to the expected state");
    }

    private static ShadowAppWidgetManager widgets(Context context) {
        return shadowOf(AppWidgetManager.getInstance(context));
    }

    private static int[] ids(Context context, Class<?> provider) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
    }

    /** Places a widget as the system does: initial layout, ENABLED for the first of its kind, UPDATE. */
    public static int place(Context context, Class<? extends AppWidgetProvider> provider) throws Exception {
        // The provider's appwidget-provider XML is found through the receiver's meta-data.
        Bundle meta = context.getPackageManager().getReceiverInfo(new ComponentName(context, provider), PackageManager.GET_META_DATA).metaData;
        XmlResourceParser info = context.getResources().getXml(meta.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (info.next() != XmlResourceParser.START_TAG);
        // The shadow's isWidgetsEnabled flag is set true when this provider already has widgets,
        // so createWidget treats only the first one as enabling the kind.
        ReflectionHelpers.setStaticField(ShadowAppWidgetManager.class, "isWidgetsEnabled", ids(context, provider).length > 0);
        // initialLayout is read from the android namespace, 0 if absent, and becomes the widget's
        // first view.
        return widgets(context).createWidget(provider, info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
    }

    /** Removes a widget as the system does: DISABLED after the last of its kind. */
    public static void remove(Context context, int id) {
        // The provider is looked up before the id is dropped, since afterwards the id maps to
        // nothing.
        Class<?> provider = widgets(context).getAppWidgetProviderFor(id).getClass();
        // The shadow offers no removal call, so the id is dropped from its widgetInfos map
        // directly.
        ReflectionHelpers.<Map<Integer, ?>>getField(widgets(context), "widgetInfos").remove(id);
        if (ids(context, provider).length == 0) {
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(context, provider));
            // Idling runs the provider's DISABLED handling before remove returns.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the home screen shows now, from the provider's last views. */
    public static View shown(Context context, int id) {
        // Rebuilds the view from the provider's latest RemoteViews before it is read.
        widgets(context).reconstructWidgetViewAsIfPhoneWasRotated(id);
        return widgets(context).getViewFor(id);
    }

    public static View inflate(Context context, RemoteViews views) {
        // The FrameLayout only serves as parent for inflation and is not kept.
        return views.apply(context, new FrameLayout(context));
    }

    public static String text(View root, int id) {
        // The view must be a TextView, otherwise the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The car chooser's item that shows this name. */
    public static View chooserItem(View shown, String car) {
        ViewGroup chooser = shown.findViewById(R.id.llContainerChoose);
        // null when no item shows the name.
        for (int i = 0; i < chooser.getChildCount(); i++) if (car.equals(text(chooser.getChildAt(i), R.id.tv_car_name))) return chooser.getChildAt(i);
        return null;
    }

    /** How many cars the car chooser lists (0 when closed). */
    public static int chooserItems(View shown) {
        View chooser = shown.findViewById(R.id.llContainerChoose);
        // A hidden chooser counts as 0 even if children remain.
        return chooser.getVisibility() == View.VISIBLE ? ((ViewGroup) chooser).getChildCount() : 0;
    }

    /** The external id of the car stored as "selectedCar". */
    public static String selectedCar(Context context) {
        // Reads selectedCar.car.external_id; without a stored selection the parse of the empty
        // default fails.
        return JsonParser.parseString(context.getSharedPreferences("DATA", Context.MODE_PRIVATE).getString("selectedCar", ""))
                .getAsJsonObject().getAsJsonObject("car").get("external_id").getAsString();
    }

    /** The first event that JS got, checked for its name. */
    public static Map<String, Object> jsEvent(String name) throws InterruptedException {
        // setUp clears NotificationModule.reactContext, so a React context must exist again, as
        // after starting MainActivity, before this is called.
        await(() -> !NotificationModule.reactContext.getEmittedEvents().isEmpty());
        Map.Entry<String, Object> event = NotificationModule.reactContext.getEmittedEvents().get(0);
        assertEquals(name, event.getKey());
        // The event's payload, a WritableMap, is returned as a plain map so it can be compared
        // with Map.of.
        return ((WritableMap) event.getValue()).toHashMap();
    }
}
