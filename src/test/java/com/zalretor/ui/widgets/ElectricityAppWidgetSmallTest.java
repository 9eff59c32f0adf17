/*
 * Checks the small electricity price widget in two modes. It first shows the price stored for the
 * current hour, then the back end's price for that hour, in øre/kWh. In tariff mode it shows the
 * night tariff instead.
 */
package com.zalretor.ui.widgets;

import static app.widget2.WidgetHost.*;
import static org.junit.Assert.*;

import android.content.Context;
import app.widget2.*;
import com.google.gson.Gson;
import com.zalretor.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.time.LocalDateTime;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElectricityAppWidgetSmallTest {
    @Rule
    public final BackEnd backEnd = new BackEnd();

    @Test
    public void showsTheStoredCurrentPriceThenTheBackEnds() throws Exception {
        PriceEntry stored = new PriceEntry();
        // The start is the current hour with minutes, seconds and nanos zeroed. LocalDateTime
        // prints such a value without seconds, ending in T12:00 for example, so ":00" is appended
        // to give a full hh:mm:ss time.
        stored.start = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0) + ":00";
        stored.price = "12.5";
        Context context = setUp(TOKEN, "selectedPriceZone", "DK2", "electricityPricesData", new Gson().toJson(List.of(stored)));
        backEnd.start();
        int id = place(context, ElectricityAppWidgetSmall.class);

        // Read before any await, so this is the stored value shown at placement, before the back
        // end answers.
        assertEquals("12.5", text(shown(context, id), R.id.tv_price));
        // await polls until the shown text equals the back end's price for the current hour.
        await(() -> String.valueOf(price(LocalDateTime.now().getHour())).equals(text(shown(context, id), R.id.tv_price)));
        assertEquals("øre/kWh", text(shown(context, id), R.id.tv_currency));
    }

    @Test
    public void inTariffModeShowsTheNightTariff() throws Exception {
        Context context = setUp(TOKEN, "selectedPriceZone", "DK2", "dsoID", "radius", "isShowTariff", true);
        backEnd.start();
        int id = place(context, ElectricityAppWidgetSmall.class);

        await(() -> String.valueOf(TARIFF_NIGHT).equals(text(shown(context, id), R.id.tv_price)));
    }
}
