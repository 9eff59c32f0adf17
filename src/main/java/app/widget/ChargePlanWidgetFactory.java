/*
 * Supplies the rows of a home-screen widget list showing a stored charge plan. The rows come from
 * a JSON array of ChargePlanEntry stored under "chargePlan" in the private "DATA" preferences.
 * Gson reads that array in the constructor, and again in onDataSetChanged together with the tariff
 * flag and DSO id. getCount and getViewAt then serve the cached list. Each row shows a time range,
 * either an emission figure or prices in øre, text colors picked by the entry status, and a
 * highlight when the entry is selected.
 */
package app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.zalretor.AppState;
import com.zalretor.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public class ChargePlanWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Application context from the service, used for preferences, the package name, resources and
     * colors.
     */
    private Context context;
    /**
     * Cached rows; null when no "chargePlan" value is stored, since Gson returns null for null
     * input, and getCount then reports zero.
     */
    private ArrayList<ChargePlanEntry> chargePlans;
    /**
     * Handle to the "DATA" file, kept so onDataSetChanged can re-read the tariff settings.
     */
    SharedPreferences preferences;
    /**
     * Together with a non-empty dsoId, decides whether the tariff and total rows are shown.
     */
    private Boolean includeTariff = false;
    private String dsoId="";

    @SuppressLint("LongLogTag")
    public ChargePlanWidgetFactory(Context context, Intent intent) {
        this.context = context;

        // Settings and the plan list are loaded here and reloaded by onDataSetChanged from the
        // same keys.
        preferences =context.getSharedPreferences("DATA", Context.MODE_PRIVATE);

        includeTariff = preferences.getBoolean("isIncludeTariff", false);
        dsoId = preferences.getString("dsoID","");
        chargePlans = loadChargePlans("chargePlan");

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {

        // Refresh the cached data
        includeTariff = preferences.getBoolean("isIncludeTariff", false);
        dsoId = preferences.getString("dsoID","");
        dsoId.isEmpty();
        chargePlans = loadChargePlans("chargePlan");

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // A missing list counts as empty, so the host sees no rows.
        return chargePlans != null ? chargePlans.size() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {

         // A new RemoteViews per call; every setter below is recorded on it and applied by the
         // host.
         RemoteViews rowView = new RemoteViews(context.getPackageName(), R.layout.layout_charge_plan_medium_list_row);
        // Expects position within the range reported by getCount.
        ChargePlanEntry chargePlanEntry = chargePlans.get(position);

        // Takes characters 11 to 15 of each time string; for an ISO-8601 date-time that is the
        // HH:MM part, giving e.g. "13:00 - 14:00". Both strings need at least 16 characters, or
        // subSequence throws.
        rowView.setTextViewText(R.id.hour, chargePlanEntry.startTime.subSequence(11,16)+" - "+chargePlanEntry.endTime.subSequence(11,16));

        int nightModeFlags = context.getResources().getConfiguration().uiMode;
        // Emission mode applies when the selected car id contains "climate" and the car name
        // contains none of Norway, Sweden or Åland Islands; every other car takes the price
        // branch.
        if(AppState.Companion.getSelectedCarId().contains("climate") && !(AppState.Companion.getSelectedCarName().contains("Norway") || AppState.Companion.getSelectedCarName().contains("Sweden") || AppState.Companion.getSelectedCarName().contains("Åland Islands"))) {
            // Tariff and total rows are hidden here regardless of includeTariff; price and
            // priceCurrency carry the emission value and its unit instead.
            rowView.setViewVisibility(R.id.cTariffParent,View.GONE);
            rowView.setViewVisibility(R.id.totalParent,View.GONE);
            // CO2 Emission g CO2/kwh

            rowView.setTextViewText(R.id.price,chargePlanEntry.emission);
            rowView.setTextViewText(R.id.priceCurrency,"g CO2/kwh");
        } else {
            // Values are set before visibility is decided, so hidden rows still carry their text.
            rowView.setTextViewText(R.id.cTariffValue,chargePlanEntry.tariff);
            rowView.setTextViewText(R.id.totalValue,chargePlanEntry.total);
            rowView.setTextViewText(R.id.price,chargePlanEntry.price);
            rowView.setTextViewText(R.id.priceCurrency," øre");

            rowView.setTextViewText(R.id.cTariffCurrency," øre");
            rowView.setTextViewText(R.id.totalCurrency," øre");

            // Tariff and total appear only when a DSO id is stored and the include-tariff flag is
            // on; with the flag on but no stored id they stay hidden.
            if (dsoId.isEmpty() || !includeTariff) {
                rowView.setViewVisibility(R.id.cTariffParent,View.GONE);
                rowView.setViewVisibility(R.id.totalParent,View.GONE);
            } else {
                rowView.setViewVisibility(R.id.cTariffParent,View.VISIBLE);
                rowView.setViewVisibility(R.id.totalParent,View.VISIBLE);
            }
        }

        // Each listed status colors the tariff label, value and unit with one color, and the price
        // label, value and unit with a paired color; any other status leaves the layout's colors.
        // status must be non-null, since a switch on a null String throws NullPointerException.
        switch(chargePlanEntry.status){

            case "precondition_charge":
                rowView.setInt(R.id.cTariff,"setTextColor",context.getColor(R.color.preCondition_Tariff));
                rowView.setInt(R.id.cTariffValue,"setTextColor",context.getColor(R.color.preCondition_Tariff));
                rowView.setInt(R.id.cTariffCurrency,"setTextColor",context.getColor(R.color.preCondition_Tariff));

                rowView.setInt(R.id.price,"setTextColor",context.getColor(R.color.preConditionBattery));
                rowView.setInt(R.id.priceText,"setTextColor",context.getColor(R.color.preConditionBattery));
                rowView.setInt(R.id.priceCurrency,"setTextColor",context.getColor(R.color.preConditionBattery));
                break;

            case "overdue":
                rowView.setInt(R.id.cTariff,"setTextColor",context.getColor(R.color.overDueColor_Tariff));
                rowView.setInt(R.id.cTariffValue,"setTextColor",context.getColor(R.color.overDueColor_Tariff));
                rowView.setInt(R.id.cTariffCurrency,"setTextColor",context.getColor(R.color.overDueColor_Tariff));

                rowView.setInt(R.id.price,"setTextColor",context.getColor(R.color.overDueColor));
                rowView.setInt(R.id.priceText,"setTextColor",context.getColor(R.color.overDueColor));
                rowView.setInt(R.id.priceCurrency,"setTextColor",context.getColor(R.color.overDueColor));
                break;

            case "charge":
                rowView.setInt(R.id.cTariff,"setTextColor",context.getColor(R.color.charging_Tariff));
                rowView.setInt(R.id.cTariffValue,"setTextColor",context.getColor(R.color.charging_Tariff));
                rowView.setInt(R.id.cTariffCurrency,"setTextColor",context.getColor(R.color.charging_Tariff));

                rowView.setInt(R.id.price,"setTextColor",context.getColor(R.color.charging));
                rowView.setInt(R.id.priceText,"setTextColor",context.getColor(R.color.charging));
                rowView.setInt(R.id.priceCurrency,"setTextColor",context.getColor(R.color.charging));
                break;

            // Uses the same pair of colors as "big_battery".
            case "true_max":
                rowView.setInt(R.id.cTariff,"setTextColor",context.getColor(R.color.bigBattery_Tariff));
                rowView.setInt(R.id.cTariffValue,"setTextColor",context.getColor(R.color.bigBattery_Tariff));
                rowView.setInt(R.id.cTariffCurrency,"setTextColor",context.getColor(R.color.bigBattery_Tariff));

                rowView.setInt(R.id.price,"setTextColor",context.getColor(R.color.bigBattery));
                rowView.setInt(R.id.priceText,"setTextColor",context.getColor(R.color.bigBattery));
                rowView.setInt(R.id.priceCurrency,"setTextColor",context.getColor(R.color.bigBattery));
                break;

            case "safety_charge":
                rowView.setInt(R.id.cTariff,"setTextColor",context.getColor(R.color.safetyColor_Tariff));
                rowView.setInt(R.id.cTariffValue,"setTextColor",context.getColor(R.color.safetyColor_Tariff));
                rowView.setInt(R.id.cTariffCurrency,"setTextColor",context.getColor(R.color.safetyColor_Tariff));

                rowView.setInt(R.id.price,"setTextColor",context.getColor(R.color.safetyColor));
                rowView.setInt(R.id.priceText,"setTextColor",context.getColor(R.color.safetyColor));
                rowView.setInt(R.id.priceCurrency,"setTextColor",context.getColor(R.color.safetyColor));
                break;

            // Both groups share a single color here.
            case "past_no_charge":
                rowView.setInt(R.id.cTariff,"setTextColor",context.getColor(R.color.pastColor));
                rowView.setInt(R.id.cTariffValue,"setTextColor",context.getColor(R.color.pastColor));
                rowView.setInt(R.id.cTariffCurrency,"setTextColor",context.getColor(R.color.pastColor));

                rowView.setInt(R.id.price,"setTextColor",context.getColor(R.color.pastColor));
                rowView.setInt(R.id.priceText,"setTextColor",context.getColor(R.color.pastColor));
                rowView.setInt(R.id.priceCurrency,"setTextColor",context.getColor(R.color.pastColor));
                break;

            case "no_charge":
                rowView.setInt(R.id.cTariff,"setTextColor",context.getColor(R.color.notCharging_Tariff));
                rowView.setInt(R.id.cTariffValue,"setTextColor",context.getColor(R.color.notCharging_Tariff));
                rowView.setInt(R.id.cTariffCurrency,"setTextColor",context.getColor(R.color.notCharging_Tariff));

                rowView.setInt(R.id.price,"setTextColor",context.getColor(R.color.notCharging));
                rowView.setInt(R.id.priceText,"setTextColor",context.getColor(R.color.notCharging));
                rowView.setInt(R.id.priceCurrency,"setTextColor",context.getColor(R.color.notCharging));
                break;

            case "big_battery":
                rowView.setInt(R.id.cTariff,"setTextColor",context.getColor(R.color.bigBattery_Tariff));
                rowView.setInt(R.id.cTariffValue,"setTextColor",context.getColor(R.color.bigBattery_Tariff));
                rowView.setInt(R.id.cTariffCurrency,"setTextColor",context.getColor(R.color.bigBattery_Tariff));

                rowView.setInt(R.id.price,"setTextColor",context.getColor(R.color.bigBattery));
                rowView.setInt(R.id.priceText,"setTextColor",context.getColor(R.color.bigBattery));
                rowView.setInt(R.id.priceCurrency,"setTextColor",context.getColor(R.color.bigBattery));
                break;


        }

        // Each branch sets both the dot and the background, so every row ends with a defined state
        // whichever way selected goes.
        if(chargePlanEntry.selected) {
            rowView.setViewVisibility(R.id.iv_dot, View.VISIBLE);
            rowView.setInt(R.id.row_parent,"setBackgroundResource",R.drawable.selected_list_item);
        }else {
            rowView.setViewVisibility(R.id.iv_dot, View.GONE);
            rowView.setInt(R.id.row_parent,"setBackgroundColor",Color.TRANSPARENT);

        }

        return rowView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // One layout serves every row.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; with hasStableIds true, the host treats an item's identity as its
        // index.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @SuppressLint("LongLogTag")
    public ArrayList<ChargePlanEntry> loadChargePlans(String key){
        SharedPreferences sharedPref = context.getSharedPreferences(
                "DATA", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Null when the key is absent; Gson then returns null instead of throwing.
        String json = sharedPref.getString(key, null);
        // TypeToken keeps the generic element type, so Gson builds ChargePlanEntry objects rather
        // than maps.
        Type type = new TypeToken<ArrayList<ChargePlanEntry>>() {}.getType();
        // Malformed JSON makes Gson throw, and the exception propagates to the caller.
        return gson.fromJson(json, type);
    }
}
