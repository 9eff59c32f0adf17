/*
 * Runs as a single Robolectric test that stands the app up end to end and prints what it shows. It
 * installs the keystore provider and starts the stub ChargeStatusServer on the port of the
 * api_base_url resource. It then writes the preferences the widgets read, starts MainActivity and
 * places five widgets. While the server answers, it pumps the main looper, then prints each
 * widget's visible texts and the rows of the two list services. The server is stopped in finally,
 * whatever fails.
 */
package com.zalretor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.logging.SocWidgetProvider;
import app.widget.ChargePlanWidget;
import app.widget.ChargePlanWidgetService;
import app.widget2.ElectricityPricesWidget;
import app.widget2.PriceWidgetService;
import backend.ChargeStatusServer;
import com.zalretor.ui.widgets.ChargeStatusAppWidgetSmall;
import com.zalretor.ui.widgets.ElectricityAppWidgetSmall;
import keystore.AndroidKeyStoreProvider;

/**
 * The app's start in its host, Robolectric. It does the host's part: the device keystore, the back
 * end, what the JS side stores, and the launcher placing one of each widget; then it prints what
 * each widget shows and which modules the React host holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * The server receives this token, and the same token is stored as the bearer token, so the
     * widgets' requests carry the one the server was started with.
     */
    private static final String TOKEN = "start-token";

    @Test
    public void start() throws Exception {
        // Installed before the encrypted preferences are created, since MasterKeys makes its key
        // through an Android keystore provider.
        AndroidKeyStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        // The server listens on the port the configured base URL names, so the app's requests
        // reach it unchanged; a URL without a port would give -1.
        int port = Uri.parse(app.getString(R.string.api_base_url)).getPort();
        ChargeStatusServer backEnd = ChargeStatusServer.start(port, Paths.get("stubs/backend/data.json"), TOKEN);
        try {
            // What the JS side stores after the user logs in and picks a zone and a DSO.
            EncryptedSharedPreferences.create("secret_shared_prefs", MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), app,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
                    .edit().putString("accessTokenBearer", TOKEN).commit();
            // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the values are in place
            // before MainActivity and the widgets start.
            app.getSharedPreferences("DATA", 0).edit().putString("selectedPriceZone", "DK1")
                    .putString("dsoID", "radius").putBoolean("isShowTariff", true).putBoolean("isIncludeTariff", true).commit();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            List<String> modules = new ArrayList<>();
            for (NativeModule module : ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager().getNativeModules()) {
                modules.add(module.getName());
            }
            System.out.println("React host modules: " + String.join(", ", modules));

            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            // Each call returns the new widget's id, which show reads back later; the layout is
            // the one that widget is given.
            int prices = place(app, widgets, ElectricityPricesWidget.class, R.layout.widget_parent_electricity_prices_medium);
            int pricesSmall = place(app, widgets, ElectricityAppWidgetSmall.class, R.layout.widget_parent_electricity_prices_small);
            int chargePlan = place(app, widgets, ChargePlanWidget.class, R.layout.widget_parent_charge_plan_medium);
            int soc = place(app, widgets, SocWidgetProvider.class, R.layout.soc_app_widget);
            int chargeStatus = place(app, widgets, ChargeStatusAppWidgetSmall.class, R.layout.widget_parent_charge_status_small);
            // The back end answers on OkHttp's threads; the widgets' callbacks then run on the main looper.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }

            show(widgets, "Electricity prices", prices);
            // List widgets fill their rows through these services rather than through their own
            // views, so rows asks the service's factory for each row and prints it.
            rows(app, Robolectric.setupService(PriceWidgetService.class));
            show(widgets, "Electricity price (small)", pricesSmall);
            show(widgets, "Charge plan", chargePlan);
            rows(app, Robolectric.setupService(ChargePlanWidgetService.class));
            show(widgets, "State of charge", soc);
            show(widgets, "Charge status", chargeStatus);
        } finally {
            backEnd.stop();
        }
    }

    /** Places a widget as the launcher does: the first of its kind enables the provider. */
    private static int place(Application app, ShadowAppWidgetManager widgets, Class<? extends AppWidgetProvider> provider, int layout) {
        // A fresh provider receives ACTION_APPWIDGET_ENABLED before createWidget, so whatever it
        // sets up on enable exists before the widget's first update.
        ReflectionHelpers.callConstructor(provider).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        return widgets.createWidget(provider, layout);
    }

    private static void show(ShadowAppWidgetManager widgets, String name, int widgetId) {
        List<String> shown = texts(widgets.getViewFor(widgetId), new ArrayList<>());
        // A widget that shows no text prints a placeholder instead of an empty line.
        System.out.println(name + ": " + (shown.isEmpty() ? "(no text shown)" : String.join(" | ", shown)));
    }

    private static void rows(Application app, RemoteViewsService service) {
        // An empty Intent is passed, so the factory gets no widget extras; onDataSetChanged runs
        // before getCount, as a host calls it before reading rows.
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
        factory.onDataSetChanged();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each row's RemoteViews is applied into a throwaway FrameLayout parent to get real
            // views whose texts can be walked.
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            System.out.println("    " + String.join(" ", texts(row, new ArrayList<>())));
        }
    }

    /** The texts of the shown TextViews, in layout order. */
    private static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE skips its whole subtree, so texts inside hidden containers
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out and kept texts are trimmed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        // Children are walked depth-first in index order, which yields the texts in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
