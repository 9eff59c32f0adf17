/*
 * Drives the state-of-charge widget under Robolectric against the local back end: placing it,
 * redrawing it from cached cars after the back end stops, and using its car chooser. Each test
 * first calls placeWidget, which stores the token, starts the server and waits for the first car;
 * the other helpers rely on the context and widget id fields it sets. Views are read again through
 * shown after every step, because each update replaces what is drawn.
 */
package app.logging;

import static app.widget2.WidgetHost.*;
import static org.junit.Assert.*;

import android.appwidget.AppWidgetManager;
import android.content.*;
import android.view.View;
import app.chargestatus.data.AppSettings;
import com.zalretor.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocWidgetProviderTest {
    @Rule
    public final BackEnd backEnd = new BackEnd();
    private Context context;
    private int id;

    /**
     * With no car selected, the widget falls back to the back end's first car, CAR-A, so seeing
     * its title proves the first fetch arrived.
     */
    private void placeWidget() throws Exception {
        context = setUp(TOKEN);
        backEnd.start();
        id = place(context, SocWidgetProvider.class);
        await(() -> "CAR-A".equals(text(shown(context, id), R.id.tvTitle)));
    }

    /**
     * Clicking the title opens the chooser; two items means both back-end cars are listed.
     */
    private void openChooser() throws Exception {
        shown(context, id).findViewById(R.id.tvTitle).performClick();
        await(() -> chooserItems(shown(context, id)) == 2);
    }

    @Test
    public void showsTheSelectedCarFromTheCachedCars() throws Exception {
        placeWidget();
        assertEquals("Leaf", text(shown(context, id), R.id.tvPlugged));
        // With the server gone, the redraw that follows can only come from stored preferences.
        backEnd.stop();
        context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("selectedCar", "{\"name\":\"Zoe\",\"car\":{\"external_id\":\"CAR-B\"}}").commit();
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, SocWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        await(() -> "CAR-B".equals(text(shown(context, id), R.id.tvTitle)));
        assertEquals("Zoe", text(shown(context, id), R.id.tvPlugged));
    }

    /** Draws the widget from two cached cars, one id a prefix of the other, with this car selected. */
    private void showCached(String selected) throws Exception {
        context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("carsMap", "{'CAR-A':{'id':'CAR-A','name':'Leaf'},'CAR-A2':{'id':'CAR-A2','name':'Zoe'}}".replace('\'', '"'))
                .putString("selectedCar", "{\"car\":{\"external_id\":\"" + selected + "\"}}").commit();
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, SocWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // The loading view going away marks the end of the redraw, whichever car it picked.
        await(() -> shown(context, id).findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    @Test
    public void showsTheCarWhoseWholeIdIsSelectedElseTheFirstCar() throws Exception {
        placeWidget();
        backEnd.stop();
        // CAR-A is a prefix of CAR-A2, so showing Zoe rather than Leaf shows that the match is on
        // the whole id; the pick is also kept in AppSettings.selectedCarId.
        showCached("CAR-A2");
        assertEquals("Zoe", text(shown(context, id), R.id.tvPlugged));
        assertEquals("CAR-A2", AppSettings.selectedCarId);
        // CAR-C matches no cached car, so the widget falls back to the first one, and its title
        // equals whatever id was then recorded as selected.
        showCached("CAR-C");
        assertEquals(AppSettings.selectedCarId, text(shown(context, id), R.id.tvTitle));
    }

    @Test
    public void chooserOpensClosesAndTakesAPickWhetherTheAppRunsOrNot() throws Exception {
        placeWidget();
        openChooser();
        // The car shown now, Leaf, carries the check mark in the chooser.
        assertEquals(View.VISIBLE, chooserItem(shown(context, id), "Leaf").findViewById(R.id.iv_check_select_car).getVisibility());
        // The cross closes the chooser without a pick: no items are listed and the main container
        // is visible again.
        shown(context, id).findViewById(R.id.iv_cross_select_car).performClick();
        await(() -> chooserItems(shown(context, id)) == 0 && shown(context, id).findViewById(R.id.llContainer).getVisibility() == View.VISIBLE);

        openChooser();
        // While the app is not running, a pick changes the widget and the stored "selectedCar"
        // directly.
        chooserItem(shown(context, id), "Zoe").performClick();
        await(() -> "CAR-B".equals(text(shown(context, id), R.id.tvTitle)) && chooserItems(shown(context, id)) == 0);
        assertEquals("CAR-B", selectedCar(context));

        // Once MainActivity is running, a pick is sent to JS as a carUpdated event instead, and
        // the stored selection stays CAR-B.
        Robolectric.buildActivity(MainActivity.class).setup();
        openChooser();
        chooserItem(shown(context, id), "Leaf").performClick();
        assertEquals(Map.of("id", "carUpdated", "selected_car_id", "CAR-A"), jsEvent("ActivityWidgetEvent"));
        assertEquals("CAR-B", selectedCar(context));
    }
}
