/*
 * Handles the price-with-tariff response for one widget id. It follows the same flow as
 * PricesCallback, but each kept entry also carries the tariff and the total, all formatted to two
 * decimals. The list replaces the widget's priceList and is stored as JSON under
 * "electricityPricesDataWithTariff", a different key from the plain list. The headline shows the
 * current hour's total when the widget's showTariff flag is set, and the raw price otherwise.
 * After the views are pushed, every instance of the provider is told its list data changed, and
 * failures are only logged.
 */
package app.widget2

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import app.chargestatus.data.PricesResponse
import app.logging.WidgetLogger
import com.google.gson.Gson
import com.zalretor.R
import java.text.NumberFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PricesWithTariffCallback(
    private val context: Context,
    private val widget: ElectricityPricesWidget,
    private val views: RemoteViews,
    private val appWidgetId: Int
) : Callback<PricesResponse> {

    override fun onResponse(
        call: Call<PricesResponse>?,
        response: Response<PricesResponse>
    ) {
        val responseData = response.body()
        if (responseData != null) {
            val responseArrayList = responseData.prices
            // Prefixes of this text select entries: 11 characters match today's date and 13
            // characters match today plus the current hour.
            val currentDate = LocalDateTime.now().toString()
            // Gets " HH:mm-HH:mm" appended from the current-hour entry, for example "
            // 14:00-15:00".
            var fullDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MMM-yyyy"))
            // Two decimals in the device locale, so 0.5 is shown as "0.50".
            val priceFormat = NumberFormat.getNumberInstance()
            priceFormat.minimumFractionDigits = 2
            priceFormat.maximumFractionDigits = 2

            // Both stay "0" when no entry covers the current hour.
            var currentPriceWithTariff = "0"
            var currentPrice = "0"

            // Each widget's request refills the shared list, so an hour is stored once.
            widget.priceList.clear()
            responseArrayList.forEach {
                // Parsed from the first 19 characters as UTC and rewritten in device time, so the
                // date and hour checks use local time.
                val startTime = widget.formatDate(
                    widget.parseDate(it.startTime.subSequence(0, 19).toString()),
                    "yyyy-MM-dd'T'HH:mm:ss"
                )
                val endTime = widget.formatDate(
                    widget.parseDate(it.endTime.subSequence(0, 19).toString()),
                    "yyyy-MM-dd'T'HH:mm:ss"
                )
                // Only entries of today's date are kept
                if (startTime.startsWith(currentDate.subSequence(0, 11))) {
                    val priceData = PriceEntry()
                    priceData.start = startTime
                    priceData.end = endTime
                    priceData.price = priceFormat.format(it.price).toString()
                    priceData.tariff = priceFormat.format(it.tariff).toString()
                    // The total comes from the response's priceWithTariff field; it is not
                    // computed here from price plus tariff.
                    priceData.total = priceFormat.format(it.priceWithTariff).toString()
                    priceData.area = it.area
                    priceData.currency = it.currency
                    priceData.unit = it.unit
                    // Same date and hour: the entry for the current hour
                    if (startTime.startsWith(currentDate.subSequence(0, 13))) {
                        currentPrice = priceFormat.format(it.price).toString()
                        currentPriceWithTariff = priceFormat.format(it.priceWithTariff).toString()
                        // Characters 11 to 15 of the local start time give "HH:mm" for the
                        // headline range.
                        val currentStartTime = startTime.subSequence(11, 16)
                        val currentEndTime = endTime.subSequence(11, 16)

                        fullDate += " $currentStartTime-$currentEndTime"

                        priceData.isCurrent = true
                    } else {
                        priceData.isCurrent = false
                    }
                    // Appended to the shared list, cleared above for this response.
                    widget.priceList.add(priceData)
                }
            }

            val sharedPrefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
            val dataJson = Gson().toJson(widget.priceList)
            sharedPrefs.edit()
                .putString("electricityPricesDataWithTariff", dataJson)
                .apply()

            views.apply {
                // showTariff was loaded in onUpdate on the same widget instance that enqueued this
                // call.
                val price = if (widget.showTariff) currentPriceWithTariff else currentPrice
                setTextViewText(R.id.tvPrice, "$price ")
                setTextViewText(R.id.tvDate, fullDate)

                val priceIntent = Intent(context, PriceWidgetService::class.java).apply {
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    // The data URI keeps intents for different widget ids distinct, because
                    // matching ignores extras; without it, widgets could share one adapter.
                    data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                }
                setRemoteAdapter(appWidgetId, R.id.listViewWidget, priceIntent)
            }
            // Applies these views to all instances of the provider, not just appWidgetId.
            AppWidgetManager.getInstance(context).updateAppWidget(
                android.content.ComponentName(
                    context,
                    ElectricityPricesWidget::class.java
                ), views
            )
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val comp = ComponentName(
                context,
                ElectricityPricesWidget::class.java
            )
            // All instances of the provider are told to reload their list here, not only
            // appWidgetId.
            appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetManager.getAppWidgetIds(comp),
                R.id.listViewWidget
            )
        }
    }

    override fun onFailure(call: Call<PricesResponse>, t: Throwable) {
        WidgetLogger.logError(widget.getLogTag(), "getElectricityPrices Something went wrong.>>> ${t.message}")
    }
}
