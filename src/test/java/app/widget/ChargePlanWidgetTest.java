/*
 * Checks the charge-plan widget for both kinds of car: the page header drawn from the back end,
 * then the list rows that ChargePlanWidgetService builds from a stored plan. show places the
 * widget, waits for the unit text, stores PLAN as "chargePlan" and reads two rows from the
 * service's factory; each test then checks the unit, the selected car id and which fields the
 * first row shows. The selected car decides between emission and price units.
 */
package app.widget;

import static app.widget2.WidgetHost.*;
import static org.junit.Assert.*;

import android.appwidget.AppWidgetManager;
import android.content.*;
import android.view.View;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;
import com.zalretor.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class ChargePlanWidgetTest {
    /**
     * Two hours written with single quotes, swapped for double quotes before storing: a charging
     * hour with tariff, total and emission, then a past hour without charge that carries only its
     * times.
     */
    private static final String PLAN = "[{'startTime':'2025-01-01T01:00:00','endTime':'2025-01-01T02:00:00','tariff':'10.75',"
            + "'total':'72.25','emission':'120','status':'charge'},"
            + "{'startTime':'2025-01-01T02:00:00','endTime':'2025-01-01T03:00:00','status':'past_no_charge'}]";
    @Rule
    public final BackEnd backEnd = new BackEnd();

    /** The stored car's plan page in the unit, then the stored plan's rows coloured by status. */
    private View show(Context context, String unit) throws Exception {
        backEnd.start();
        int id = place(context, ChargePlanWidget.class);
        // The unit text is filled only after the back end answers, so it marks the end of the
        // first draw.
        await(() -> unit.equals(text(shown(context, id), R.id.tvCurrency)));
        assertEquals("0", text(shown(context, id), R.id.tvPrice));
        for (int view : new int[] {R.id.data_view, R.id.listViewWidget}) assertEquals(View.VISIBLE, shown(context, id).findViewById(view).getVisibility());
        // The header date is today's, in day-month-year form with the month abbreviated in the
        // default locale.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MMM-yyyy")), text(shown(context, id), R.id.tvDate));

        context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("chargePlan", PLAN.replace('\'', '"')).commit();
        // The factory is bound to this widget through the id extra, and onDataSetChanged must run
        // before getViewAt so the stored plan is read.
        RemoteViewsFactory factory = Robolectric.setupService(ChargePlanWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        factory.onDataSetChanged();
        View first = inflate(context, factory.getViewAt(0)), second = inflate(context, factory.getViewAt(1));
        assertEquals("01:00 - 02:00", text(first, R.id.hour));
        // Rows are coloured by status: "charge" takes the charging colour and "past_no_charge" the
        // past colour.
        assertEquals(context.getColor(R.color.charging), ((TextView) first.findViewById(R.id.price)).getCurrentTextColor());
        assertEquals(context.getColor(R.color.pastColor), ((TextView) second.findViewById(R.id.price)).getCurrentTextColor());
        return first;
    }

    @Test
    public void showsTheSelectedClimateCarsPlanInEmission() throws Exception {
        // CAR-B is the back end's climate car, so its plan id climate-CAR-B becomes selected and
        // the row shows the emission 120 in g CO2/kwh with no total block.
        View row = show(setUp(TOKEN, "selectedCar", "{\"name\":\"Zoe\",\"car\":{\"external_id\":\"CAR-B\"}}"), " g CO2/kwh");
        assertEquals("climate-CAR-B", AppState.Companion.getSelectedCarId());
        assertEquals("120", text(row, R.id.price));
        assertEquals("g CO2/kwh", text(row, R.id.priceCurrency));
        assertEquals(View.GONE, row.findViewById(R.id.totalParent).getVisibility());
    }

    @Test
    public void withoutASelectionShowsTheFirstCarsPlanInPricesWithTariff() throws Exception {
        // Without "selectedCar" the first car, CAR-A, is used; with a DSO and isIncludeTariff the
        // unit is øre and the row shows the plan's tariff 10.75 and total 72.25.
        View row = show(setUp(TOKEN, "dsoID", "radius", "isIncludeTariff", true), " øre");
        assertEquals("CAR-A", AppState.Companion.getSelectedCarId());
        assertEquals("10.75", text(row, R.id.cTariffValue));
        assertEquals("72.25", text(row, R.id.totalValue));
        assertEquals(View.VISIBLE, row.findViewById(R.id.totalParent).getVisibility());
    }
}
