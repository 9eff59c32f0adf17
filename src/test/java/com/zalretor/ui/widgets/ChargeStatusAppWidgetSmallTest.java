/*
 * Exercises the small charge-status widget against the BackEnd rule, using the WidgetHost helpers.
 * Each test calls setUp with a token, starts the back end, places the widget, and then awaits what
 * it shows. The tests cover the first car's charge, the car named by the stored selectedCar id,
 * and the car chooser. The chooser opens from the car name and closes from its cross. A pick in it
 * is applied directly, or sent as a JS event while MainActivity runs.
 */
package com.zalretor.ui.widgets;

import static app.widget2.WidgetHost.*;
import static org.junit.Assert.*;

import android.appwidget.AppWidgetManager;
import android.content.*;
import android.view.View;
import com.zalretor.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChargeStatusAppWidgetSmallTest {
    @Rule
    public final BackEnd backEnd = new BackEnd();
    private Context context;
    private int id;

    /**
     * Every test calls this first; it returns only once the car name shows Leaf, so later reads
     * see a widget already filled from the back end.
     */
    private void placeWidget() throws Exception {
        context = setUp(TOKEN);
        backEnd.start();
        id = place(context, ChargeStatusAppWidgetSmall.class);
        await(() -> "Leaf".equals(text(shown(context, id), R.id.tv_car_name)));
    }

    private void openChooser() throws Exception {
        shown(context, id).findViewById(R.id.tv_car_name).performClick();
        // Two cars are offered, so a count of 2 means the chooser is open and filled.
        await(() -> chooserItems(shown(context, id)) == 2);
    }

    @Test
    public void showsTheFirstCarsChargeFromTheBackEnd() throws Exception {
        placeWidget();
        assertEquals("57", text(shown(context, id), R.id.tv_percentage));
        assertEquals("Charging", text(shown(context, id), R.id.tv_smart_pause));
    }

    @Test
    public void showsTheCarWhoseWholeIdIsSelected() throws Exception {
        placeWidget();
        // CAR-A is a prefix of CAR-A2, so showing Zoe proves the selected id is matched whole and
        // not by prefix.
        context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("carsMap", "{\"CAR-A\":{\"name\":\"Leaf\"},\"CAR-A2\":{\"name\":\"Zoe\"}}")
                .putString("selectedCar", "{\"car\":{\"external_id\":\"CAR-A2\"}}").commit();
        // An update broadcast naming this widget's id makes the provider read the new preferences
        // and redraw.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, ChargeStatusAppWidgetSmall.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        await(() -> "Zoe".equals(text(shown(context, id), R.id.tv_car_name)));
    }

    @Test
    public void chooserOpensClosesAndTakesAPickWhetherTheAppRunsOrNot() throws Exception {
        placeWidget();
        openChooser();
        assertEquals(View.VISIBLE, chooserItem(shown(context, id), "Leaf").findViewById(R.id.iv_check_select_car).getVisibility());
        shown(context, id).findViewById(R.id.iv_cross_select_car).performClick();
        // Closing must both empty the chooser and show the main container again.
        await(() -> chooserItems(shown(context, id)) == 0 && shown(context, id).findViewById(R.id.llContainer).getVisibility() == View.VISIBLE);

        openChooser();
        chooserItem(shown(context, id), "Zoe").performClick();
        await(() -> "Zoe".equals(text(shown(context, id), R.id.tv_car_name)) && chooserItems(shown(context, id)) == 0);
        assertEquals("81", text(shown(context, id), R.id.tv_percentage));
        assertEquals("Fully charged", text(shown(context, id), R.id.tv_smart_pause));
        // With no app running, the pick is stored directly as CAR-B, the id behind Zoe in the back
        // end's data.
        assertEquals("CAR-B", selectedCar(context));

        // Once MainActivity runs, a pick goes to JS as an ActivityWidgetEvent carrying the car's
        // id, and the stored selection stays CAR-B.
        Robolectric.buildActivity(MainActivity.class).setup();
        openChooser();
        chooserItem(shown(context, id), "Leaf").performClick();
        assertEquals(Map.of("id", "carUpdated", "selected_car_id", "CAR-A"), jsEvent("ActivityWidgetEvent"));
        assertEquals("CAR-B", selectedCar(context));
    }
}
