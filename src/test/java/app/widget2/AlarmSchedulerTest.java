/*
 * Checks the AUTO_UPDATE alarms of the five widget kinds: one repeating alarm per kind, scheduled
 * when its first widget is placed and cancelled when its last one goes, and the redraw each fired
 * alarm causes. Every test starts from a context with zone DK2 and no token; tests that need data
 * add the token and start the back end only after placing, so the fired alarm, not the placement,
 * must bring the data. alarmTargets checks each alarm's action and interval while listing them.
 */
package app.widget2;

import static app.widget2.WidgetHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetProvider;
import android.content.*;
import android.view.View;
import app.logging.SocWidgetProvider;
import app.widget.ChargePlanWidget;
import com.zalretor.*;
import com.zalretor.ui.widgets.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import java.time.LocalDateTime;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    /**
     * The order matters: the prompt, view and text arrays below are indexed the same way.
     */
    private static final List<Class<? extends AppWidgetProvider>> KINDS = List.of(ElectricityPricesWidget.class,
            ElectricityAppWidgetSmall.class, ChargePlanWidget.class, SocWidgetProvider.class, ChargeStatusAppWidgetSmall.class);
    @Rule
    public final BackEnd backEnd = new BackEnd();
    /**
     * Field initialisers run for every test, so each one starts with no token and zone DK2 stored.
     */
    private final Context context = setUp(null, "selectedPriceZone", "DK2");
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    /** Where the alarms go, each checked for AUTO_UPDATE every 15 minutes. */
    private List<String> alarmTargets() {
        List<String> targets = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("AUTO_UPDATE", intent.getAction());
            // 15 × 60 × 1000 = 900000 ms.
            assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
            targets.add(intent.getComponent().getClassName());
        }
        return targets;
    }

    @Test
    public void theAlarmOfTheFirstWidgetRefreshesItUntilItIsRemoved() throws Exception {
        int id = place(context, ElectricityPricesWidget.class);
        // Placing one widget schedules exactly one alarm, aimed at its provider.
        assertEquals(List.of(ElectricityPricesWidget.class.getName()), alarmTargets());

        // setUp only adds entries, so DK2 stays stored alongside the new token.
        setUp(TOKEN);
        backEnd.start();
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // The shown price is the current hour's back-end price with two decimals and a trailing
        // space; for example hour 9 gives 40.5 + 9 = 49.5, shown as "49.50 " in the default
        // locale.
        await(() -> String.format("%.2f ", price(LocalDateTime.now().getHour())).equals(text(shown(context, id), R.id.tvPrice)));

        remove(context, id);
        // Removing the only widget sends DISABLED, which cancels the alarm.
        assertEquals(List.of(), alarmTargets());
    }

    @Test
    public void eachKindSchedulesWithItsFirstWidgetAndCancelsWithItsLast() throws Exception {
        List<Integer> first = new ArrayList<>(), last = new ArrayList<>();
        for (Class<? extends AppWidgetProvider> kind : KINDS) {
            first.add(place(context, kind));
            last.add(place(context, kind));
        }
        List<String> all = KINDS.stream().map(Class::getName).toList();
        // Two widgets per kind still yield one alarm each, listed in KINDS order.
        assertEquals(all, alarmTargets());
        first.forEach(id -> remove(context, id));
        // Each kind keeps one widget, so no alarm is cancelled yet.
        assertEquals(all, alarmTargets());
        last.forEach(id -> remove(context, id));
        assertEquals(List.of(), alarmTargets());
    }

    @Test
    public void autoUpdateRefreshesEachOtherKind() throws Exception {
        int[] ids = new int[KINDS.size()];
        // Index 0, ElectricityPricesWidget, is left out here; ids[0] stays 0 and the index-0
        // entries of shows and texts are never read.
        for (int i = 1; i < ids.length; i++) ids[i] = place(context, KINDS.get(i));
        // The token arrives after placing, so only the alarms fired below can bring the data.
        setUp(TOKEN, "selectedPriceZone", "DK2");
        backEnd.start();
        alarms.getScheduledAlarms().forEach(alarms::fireAlarm);

        int[] shows = {0, R.id.tv_price, R.id.tvCurrency, R.id.tvTitle, R.id.tv_car_name};
        // For example at hour 9 the small price widget shows String.valueOf(49.5), "49.5", without
        // rounding; the charge plan shows its øre unit; the charge status widgets show CAR-A and
        // Leaf, the first car.
        String[] texts = {null, String.valueOf(price(LocalDateTime.now().getHour())), " øre", "CAR-A", "Leaf"};
        for (int i = 1; i < ids.length; i++) {
            // A copy of i, since the lambda needs an effectively final value.
            int kind = i;
            await(() -> texts[kind].equals(text(shown(context, ids[kind]), shows[kind])));
        }
    }

    @Test
    public void withoutATokenEachWidgetPromptsToLogInAndOpensTheApp() throws Exception {
        // Both electricity kinds share one prompt and both charge status kinds share another.
        int[] prompts = {R.string.electricty_price_empty_widget_text, R.string.electricty_price_empty_widget_text,
                R.string.charge_plan_empty_widget_text, R.string.charge_status_empty_widget_text, R.string.charge_status_empty_widget_text};
        for (int i = 0; i < prompts.length; i++) {
            View shown = shown(context, place(context, KINDS.get(i)));
            assertEquals(context.getString(prompts[i]), text(shown, R.id.tvEmpty));
            assertEquals(View.VISIBLE, shown.findViewById(R.id.empty_view).getVisibility());
            shown.findViewById(R.id.empty_view).performClick();
            // getNextStartedActivity takes the start off the queue, so each pass checks only its
            // own click.
            assertEquals(new ComponentName(context, MainActivity.class),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        }
    }
}
