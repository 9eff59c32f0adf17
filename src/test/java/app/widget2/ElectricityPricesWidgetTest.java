/*
 * Checks the electricity price widget and its list: today's DK2 prices from the back end, the
 * callbacks that store and mark the hourly prices, and the tariff and total shown when a DSO is
 * set. row builds PriceWidgetService's factory for a widget id, reloads it and inflates one row,
 * so each call reads whatever prices are stored at that moment. item makes back-end style entries
 * whose local start time is written as UTC, which the callbacks filter down to today's hours.
 */
package app.widget2;

import static app.widget2.WidgetHost.*;
import static org.junit.Assert.*;

import android.appwidget.AppWidgetManager;
import android.content.*;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import app.chargestatus.data.*;
import com.zalretor.R;
import com.zalretor.ShadowWidgetHost;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.List;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ElectricityPricesWidgetTest {
    @Rule
    public final BackEnd backEnd = new BackEnd();
    /**
     * The local hour when the test instance is created; dateLine and every price check use it.
     */
    private final int hour = LocalDateTime.now().getHour();
    /**
     * The header line is today's date plus the current hour span; % 24 makes hour 23 read
     * "23:00-00:00".
     */
    private final String dateLine = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MMM-yyyy"))
            + String.format(" %02d:00-%02d:00", hour, (hour + 1) % 24);

    private static View row(Context context, int id, int position) {
        RemoteViewsFactory factory = Robolectric.setupService(PriceWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        factory.onDataSetChanged();
        // null stands for no row at this position, so tests can assert how many rows exist.
        return position < factory.getCount() ? inflate(context, factory.getViewAt(position)) : null;
    }

    @Test
    public void showsTodaysPricesOfTheStoredZone() throws Exception {
        Context context = setUp(TOKEN, "selectedPriceZone", "DK2");
        backEnd.start();
        int id = place(context, ElectricityPricesWidget.class);

        await(() -> String.format("%.2f ", price(hour)).equals(text(shown(context, id), R.id.tvPrice)));
        assertEquals(dateLine, text(shown(context, id), R.id.tvDate));
        // Row 0 is midnight, so its price is price(0) = 40.5, shown as "40.50".
        assertEquals("00:00", text(row(context, id, 0), R.id.ts_from));
        assertEquals(String.format("%.2f", price(0)), text(row(context, id, 0), R.id.priceValue));
    }

    private static PriceItem item(LocalDateTime start, double price) {
        // The pattern has no zone letters, so the string is the wall time in UTC with no offset
        // written.
        DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
        PriceItem item = new PriceItem();
        // The local start is placed in the default zone, then written as UTC; for example 10:00
        // local in a UTC+1 zone becomes "T09:00:00".
        item.setStartTime(utc.format(start.atZone(ZoneId.systemDefault())));
        item.setEndTime(utc.format(start.plusHours(1).atZone(ZoneId.systemDefault())));
        item.setPrice(price);
        return item;
    }

    /** Two widgets' requests answer; each hour is stored once, and each widget's list is told to reload. */
    @Test
    public void keepsOnlyTodaysHoursOnceAndMarksTheCurrentOne() {
        Context context = setUp(TOKEN);
        // Truncated to the hour so "now" equals the start of the current hourly item exactly.
        LocalDateTime now = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0);
        PricesResponse body = new PricesResponse();
        // Four items: yesterday, another hour today (the next one at midnight, since the one
        // before would be yesterday), the current hour and tomorrow; prices 1 to 4 tell them
        // apart, and only 2 and 3 should remain.
        body.setPrices(List.of(item(now.minusDays(1), 1), item(hour == 0 ? now.plusHours(1) : now.minusHours(1), 2), item(now, 3),
                item(now.plusDays(1), 4)));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_parent_electricity_prices_medium);
        ElectricityPricesWidget widget = new ElectricityPricesWidget();

        // Both callbacks get the same response; ids 7 and 8 are not placed widgets, only list ids
        // to notify.
        for (int id : new int[] {7, 8}) new PricesCallback(context, widget, views, id).onResponse(null, Response.success(body));

        // ShadowWidgetHost records each id whose list was told to reload, in call order.
        assertEquals(List.of(7, 8), ((ShadowWidgetHost) Shadow.extract(AppWidgetManager.getInstance(context))).dataChanged);
        // The callback fills the passed views with the current hour's price, 3, as "3.00 ".
        assertEquals("3.00 ", text(inflate(context, views), R.id.tvPrice));
        assertEquals("2.00", text(row(context, 7, 0), R.id.priceValue));
        assertEquals(View.GONE, row(context, 7, 0).findViewById(R.id.iv_dot).getVisibility());
        assertEquals("3.00", text(row(context, 7, 1), R.id.priceValue));
        // Only the current hour's row shows the dot.
        assertEquals(View.VISIBLE, row(context, 7, 1).findViewById(R.id.iv_dot).getVisibility());
        // No third row: the second callback did not store the hours again.
        assertNull(row(context, 7, 2));

        // With a DSO stored, the tariff callback answers the same body and still leaves two rows.
        context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("dsoID", "radius").commit();
        for (int id : new int[] {7, 8}) new PricesWithTariffCallback(context, widget, views, id).onResponse(null, Response.success(body));
        assertNull(row(context, 7, 2));
    }

    @Test
    public void withADsoListsTariffAndTotalAndShowsThePriceThatIsShowTariffPicks() throws Exception {
        // With DSO radius and isShowTariff true, the header shows price plus tariff.
        Context context = setUp(TOKEN, "selectedPriceZone", "DK2", "dsoID", "radius", "isShowTariff", true);
        backEnd.start();
        int id = place(context, ElectricityPricesWidget.class);

        // The day tariff applies from hour 6 up to but not including 22; for example at hour 9,
        // 49.5 + 30.25 = 79.75 is shown as "79.75 ".
        double total = price(hour) + (hour >= 6 && hour < 22 ? TARIFF_DAY : TARIFF_NIGHT);
        await(() -> String.format("%.2f ", total).equals(text(shown(context, id), R.id.tvPrice)));
        View first = row(context, id, 0);
        // Row 0 is midnight, a night hour: tariff 10.75 and total 40.5 + 10.75 = 51.25.
        assertEquals(String.format("%.2f", TARIFF_NIGHT), text(first, R.id.cTariffValue));
        assertEquals(String.format("%.2f", price(0) + TARIFF_NIGHT), text(first, R.id.totalValue));
        assertEquals(View.VISIBLE, first.findViewById(R.id.totalParent).getVisibility());

        context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putBoolean("isShowTariff", false).commit();
        // An explicit update broadcast makes the provider redraw with the changed setting.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, ElectricityPricesWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        await(() -> String.format("%.2f ", price(hour)).equals(text(shown(context, id), R.id.tvPrice)));
        // The list then hides the total block as well.
        assertEquals(View.GONE, row(context, id, 0).findViewById(R.id.totalParent).getVisibility());
    }
}
