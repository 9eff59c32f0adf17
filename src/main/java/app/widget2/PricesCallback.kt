/*
 * Handles the plain-price response for one widget id. It keeps only entries whose local start date
 * is today, formats each price to two decimals, and marks the entry for the current hour, taking
 * its price and time range for the headline. The kept entries replace the widget's priceList and
 * are stored as JSON under "electricityPricesData". The RemoteViews handed over from onUpdate then
 * get the headline text and a list adapter bound to PriceWidgetService before being pushed. A
 * failed call is only logged, and a response without a body changes nothing.
 */
package app.widget2

import android.appwidget.AppWidgetManager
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

class PricesCallback(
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
            // The first 11 characters of this ISO text are the date plus "T"; the first 13 add the
            // two-digit hour, and the prefix checks below compare against these.
            val currentDate = LocalDateTime.now().toString()
            // Headline text; the current entry's range is appended below, giving the shape
            // "dd-MMM-yyyy 14:00-15:00".
            var fullDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MMM-yyyy"))
            // Fixed at two decimals in the device locale: 0.5 becomes "0.50" and 1.237 becomes
            // "1.24" in an English locale.
            val priceFormat = NumberFormat.getNumberInstance()
            priceFormat.minimumFractionDigits = 2
            priceFormat.maximumFractionDigits = 2

            // Stays "0" when no entry falls in the current hour, so the headline then reads "0 ".
            var currentPrice = "0"

            // Each widget's request refills the shared list, so an hour is stored once.
            widget.priceList.clear()
            responseArrayList.forEach {
                // Takes the first 19 characters (seconds precision, dropping any fraction or
                // offset), reads them as UTC and reformats them in device time, so today and the
                // current hour are judged in local time. subSequence throws if the string is
                // shorter than 19 characters.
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
                    priceData.price = priceFormat.format(it.price)
                    priceData.area = it.area
                    priceData.currency = it.currency
                    priceData.unit = it.unit
                    // Same date and hour: the entry for the current hour
                    if (startTime.startsWith(currentDate.subSequence(0, 13))) {
                        currentPrice = priceFormat.format(it.price).toString()
                        // Characters 11 to 15 are "HH:mm", for example "14:00".
                        val currentStartTime = startTime.subSequence(11, 16)
                        val currentEndTime = endTime.subSequence(11, 16)

                        fullDate += " $currentStartTime-$currentEndTime"

                        priceData.isCurrent = true
                    } else {
                        priceData.isCurrent = false
                    }
                    widget.priceList.add(priceData)
                }
            }

            val sharedPrefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
            val dataJson = Gson().toJson(widget.priceList)
            sharedPrefs.edit()
                .putString("electricityPricesData", dataJson)
                .apply()

            views.apply {
                setTextViewText(R.id.tvPrice, "$currentPrice ")
                setTextViewText(R.id.tvDate, fullDate)

                val priceIntent = Intent(context, PriceWidgetService::class.java).apply {
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    // Encoding the intent into its own data URI makes intents for different widget
                    // ids compare unequal, because extras are ignored when intents are matched;
                    // each widget therefore gets its own adapter.
                    data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                }
                setRemoteAdapter(appWidgetId, R.id.listViewWidget, priceIntent)
            }
            // Updating by ComponentName applies these views to every instance of this provider,
            // not only appWidgetId.
            AppWidgetManager.getInstance(context).updateAppWidget(
                android.content.ComponentName(
                    context,
                    ElectricityPricesWidget::class.java
                ), views
            )
            // Makes this widget's list adapter reload the stored data.
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.listViewWidget)
        }
    }

    override fun onFailure(call: Call<PricesResponse>, t: Throwable) {
        WidgetLogger.logError(widget.getLogTag(), "getElectricityPrices Something went wrong.>>> ${t.message}")
    }
}
