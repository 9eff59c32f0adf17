/*
 * Supplies the rows of a collection widget listing electricity price periods, read as JSON from
 * the "DATA" shared preferences. The constructor and onDataSetChanged both read the dsoID and
 * isShowTariff settings, choose the preference key and reload the list; getCount and getViewAt
 * then serve that list to the widget host. Each row shows start and end times and the price, plus
 * tariff and total when tariffs are enabled, with text colors chosen by tariff mode or system
 * night mode.
 */
package app.widget2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.logging.WidgetLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalretor.R;

import java.util.ArrayList;

public class PriceListViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    /**
     * Null when the chosen key has no stored JSON; getCount then reports 0.
     */
    private ArrayList<PriceEntry> prices;
    private String dsoId = "";
    private Boolean isShowTariff = false;

    SharedPreferences prefs;

    @SuppressLint("LongLogTag")
    public PriceListViewsFactory(Context context, Intent intent) {
        this.context = context;

        prefs = this.context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        isShowTariff = prefs.getBoolean("isShowTariff", false);

        dsoId = prefs.getString("dsoID", "");

        // An empty dsoID selects the plain price list and any non-empty value selects the list
        // with tariff data; onDataSetChanged applies the same rule.
        String key = dsoId.isEmpty() ? "electricityPricesData" : "electricityPricesDataWithTariff";

        prices = loadPrices(key);
    }

    @SuppressLint("LongLogTag")
    public ArrayList<PriceEntry> loadPrices(String key) {
        SharedPreferences prefs = this.context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        String prices_json = prefs.getString(key, null);
        Gson gson = new Gson();
        // Gson returns null for a null string, so a missing key yields a null list rather than an
        // exception.
        return gson.fromJson(prices_json, new TypeToken<ArrayList<PriceEntry>>() {}.getType());
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return prices != null ? prices.size() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {

        RemoteViews rowItem = new RemoteViews(context.getPackageName(), R.layout.layout_electricity_prices_medium_list_row);

        try {
            PriceEntry priceRow = prices.get(position);
            // Takes characters 11 to 15 of the timestamp, which for a yyyy-MM-ddTHH:mm:ss layout
            // is the HH:mm part. A shorter or null string throws and lands in the catch below.
            rowItem.setTextViewText(R.id.ts_from, priceRow.start.subSequence(11, 16));
            rowItem.setTextViewText(R.id.ts_to, priceRow.end.subSequence(11, 16));
            rowItem.setTextViewText(R.id.priceValue, priceRow.price);
            rowItem.setTextViewText(R.id.priceCurrency, " øre");

            boolean isNightMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

            if(priceRow.isCurrent) {
                rowItem.setViewVisibility(R.id.iv_dot, View.VISIBLE);
                rowItem.setInt(R.id.row_parent, "setBackgroundResource", R.drawable.selected_list_item);
            } else {
                rowItem.setViewVisibility(R.id.iv_dot, View.GONE);
                rowItem.setInt(R.id.row_parent, "setBackgroundColor", Color.TRANSPARENT);
            }

            final int textColor;
            // Tariff and total columns show only when a dsoID is set and the tariff setting is on.
            // Otherwise they are hidden and the price text follows night mode: white on dark,
            // black on light.
            if (!dsoId.isEmpty() && isShowTariff == true) {
                rowItem.setViewVisibility(R.id.cTariffParent, View.VISIBLE);
                rowItem.setViewVisibility(R.id.totalParent, View.VISIBLE);
                rowItem.setTextViewText(R.id.cTariffValue, priceRow.tariff);
                rowItem.setTextViewText(R.id.cTariffCurrency, " øre");
                rowItem.setTextViewText(R.id.totalValue, priceRow.total);
                rowItem.setTextViewText(R.id.totalCurrency, " øre");

                rowItem.setInt(R.id.price, "setTextColor", context.getColor(R.color.electricityPriceText));
                rowItem.setInt(R.id.priceValue, "setTextColor", context.getColor(R.color.electricityPriceText));

                textColor = context.getColor(R.color.electricityPriceText);
            } else {
                 // Default
                rowItem.setViewVisibility(R.id.cTariffParent, View.GONE);
                rowItem.setViewVisibility(R.id.totalParent, View.GONE);

                if (isNightMode) {
                    rowItem.setInt(R.id.price, "setTextColor", context.getColor(R.color.white));
                    rowItem.setInt(R.id.priceValue, "setTextColor", context.getColor(R.color.white));
                    textColor = context.getColor(R.color.white);
                }
                else {
                    rowItem.setInt(R.id.price, "setTextColor", context.getColor(R.color.black));
                    rowItem.setInt(R.id.priceValue, "setTextColor", context.getColor(R.color.black));
                    textColor = context.getColor(R.color.black);
                }
            }
            rowItem.setInt(R.id.priceCurrency, "setTextColor", textColor);
        } catch (Exception e){
            WidgetLogger.INSTANCE.logError("PriceListViewsFactory", "getViewAt " + position + " " + e);
        }

        return rowItem;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, and the whole list is replaced on each data change.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // Reuses the prefs set in the constructor. Re-reading both settings lets a changed dsoID
        // switch the key, for example from electricityPricesData to
        // electricityPricesDataWithTariff.
        isShowTariff = prefs.getBoolean("isShowTariff", false);
        dsoId = prefs.getString("dsoID", "");

        String key = dsoId.isEmpty() ? "electricityPricesData" : "electricityPricesDataWithTariff";

        prices = loadPrices(key);
    }
}
