/*
 * Home-screen widget provider that shows the current hour's electricity price in øre/kWh, or a
 * prompt to open the app when no bearer token is stored. onUpdate reads the zone, tariff flag and
 * DSO id from the "DATA" preferences and the token from encrypted preferences. It then starts an
 * asynchronous price request and at once draws the widget from the list that an earlier response
 * cached as JSON. When the response arrives, the callback keeps today's records, rewrites that
 * cache and redraws every instance of the provider through updateWidgetViews. Update alarms are
 * scheduled when the widget is enabled and cancelled once no instance remains, and an
 * "AUTO_UPDATE" broadcast re-runs onUpdate for all instances.
 */
package com.zalretor.ui.widgets

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.RemoteViews
import app.chargestatus.data.ApiProvider
import app.chargestatus.data.ChargeStatusService
import app.logging.WidgetLogger
import app.widget2.AlarmScheduler
import app.widget2.PriceEntry
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalretor.R
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import prices.PriceRecord
import prices.PricesResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.RoundingMode
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ElectricityAppWidgetSmall : AppWidgetProvider() {
    /**
     * Bearer token, reloaded from encrypted preferences in onUpdate and again in
     * updateWidgetViews; a null or empty value selects the empty-state layout.
     */
    private var accessToken: String? = ""
    /**
     * The initial value is replaced on every onUpdate, which falls back to "DK2" when the
     * "selectedPriceZone" preference is missing; a null zone stops any request from being
     * enqueued.
     */
    private var priceZone: String? = "DK1"

    /**
     * Filled by the response callbacks with today's entries and then serialized into preferences;
     * it is cleared before each refill.
     */
    private var prices: ArrayList<PriceEntry> = java.util.ArrayList()
    /**
     * Today's entries as read back from preferences in onUpdate, used only to pick the price shown
     * before a response arrives.
     */
    private var storedPrices: ArrayList<PriceEntry> = java.util.ArrayList()


    /**
     * This is the tag used in error logs and returned by getLogTag.
     */
    private val logTag = "- ELECTRICITY PRICES SMALL"

    @SuppressLint("RemoteViewLayout")
    override
    fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val dataSharedPrefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        priceZone  = dataSharedPrefs.getString("selectedPriceZone", "DK2")

        // The master key and the encrypted preferences file are opened on each update, and the
        // token is read from them.
        val key = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        val encryptedPreferences = EncryptedSharedPreferences.create(
            "secret_shared_prefs",
            key,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

        accessToken  = encryptedPreferences.getString("accessTokenBearer", "")

        // showTariff switches the shown value to the night tariff only when a DSO id is also set;
        // dsoId alone decides which endpoint and cache key are used.
        showTariff = dataSharedPrefs.getBoolean("isShowTariff", false)

        dsoId = dataSharedPrefs.getString("dsoID", "")

        // Perform this loop procedure for each Widget that belongs to this provider
        for (appWidgetId in appWidgetIds) {
            // A fresh parent layout per widget id; the fetch below receives this same object, so
            // the response callback rebuilds llContainer on it later.
            val views = RemoteViews(context.packageName, R.layout.widget_parent_electricity_prices_small)

            if (accessToken?.isNotEmpty() == true){
                // An empty or missing DSO id uses the plain endpoint and the
                // "electricityPricesData" key; any other value uses the tariff endpoint and
                // "electricityPricesDataWithTariff".
                when(dsoId.isNullOrEmpty()){
                    true->{
                        // A request is sent once per widget id in the loop, and each response
                        // redraws all instances.
                        fetchPrices(context, accessToken, views)
                    }
                    false->{
                        fetchPricesWithTariff(context, accessToken, views)
                    }
                }
                // Clearing first keeps llContainer at a single child, because the callback repeats
                // this build on the same views.
                views.removeAllViews(R.id.llContainer)
                val smallViews = RemoteViews(context.packageName, R.layout.layout_electricity_prices_small_widget)
                var currentPrice = "0"

                // LocalDateTime.toString() begins with "yyyy-MM-ddTHH", so its first 11 characters
                // give today's date and its first 13 add the hour, which matches the prefix of the
                // stored start strings.
                val currentDateTime = LocalDateTime.now().toString()
                // This reads the key that the fetch above writes. A missing key yields an empty
                // list, so currentPrice stays "0".
                storedPrices = loadStoredPrices(if (dsoId.isNullOrEmpty()) "electricityPricesData" else "electricityPricesDataWithTariff", context)!!
                // Any exception during the scan is dropped and leaves currentPrice at the last
                // value set, or "0" if nothing matched.
                try {
                    // If several entries share the date and hour, the last one in the list wins.
                    for (priceEntry in storedPrices) {
                        if(priceEntry.start.contains(currentDateTime.subSequence(0, 11)) && priceEntry.start.contains(
                                currentDateTime.subSequence(0, 13)
                            )) {
                            // In tariff mode the night tariff shows, as fetchPricesWithTariff picks.
                            currentPrice = if (showTariff == true && !dsoId.isNullOrEmpty()) priceEntry.tariffNight else priceEntry.price
                        }
                    }
                } catch (e: Exception) {
                }
                smallViews.setTextViewText(R.id.tv_price, currentPrice)
                smallViews.setTextViewText(R.id.tv_currency, "øre/kWh")

                views.setViewVisibility(R.id.llContainer, View.VISIBLE)
                views.setViewVisibility(R.id.empty_view,  View.GONE)

                // Only the price text is the tap target; it opens the app's launcher activity.
                smallViews.setOnClickPendingIntent(R.id.tv_price, buildLaunchPendingIntent(context))

                views.addView(R.id.llContainer, smallViews)
            }else{
                // Without a token no request is made, and the empty view becomes the tap target
                // instead.
                views.setViewVisibility(R.id.llContainer, View.GONE)
                views.setViewVisibility(R.id.empty_view,  View.VISIBLE)
                views.setTextViewText(R.id.tvEmpty, context.resources.getString(R.string.electricty_price_empty_widget_text))

                views.setOnClickPendingIntent(R.id.empty_view, buildLaunchPendingIntent(context))
            }

            // This pushes only this id now; the later callback pushes to all ids of the provider.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    // Fetch prices
    private fun fetchPrices(context: Context, accessToken: String?, views: RemoteViews){
        // The token is asserted non-null. A null service or a null priceZone leaves call null, so
        // nothing is enqueued and the cached drawing from onUpdate stays.
        val retrofit = ApiProvider.createService(accessToken!!, context)

        val service = retrofit?.create(ChargeStatusService::class.java)
        val call = if (priceZone != null && service != null) {
            service.getElectricityPrices(priceZone!!)
        } else {
            null
        }

        // enqueue returns at once, so onUpdate finishes and reads the old cache before this
        // callback runs.
        call?.enqueue(object : Callback<PricesResponse> {
            override fun onResponse(call: Call<PricesResponse>, response: Response<PricesResponse>) {
                val res = response.body()

                // A null body, which Retrofit gives for non-2xx responses, skips both the cache
                // write and the redraw.
                if (res != null) {
                    val records: MutableList<PriceRecord> = res.records
                    val currentDateTime = LocalDateTime.now().toString()
                    // Rounds up to at most two decimals and uses the default locale's separator:
                    // 12.341 becomes "12.35" and 12.3 stays "12.3".
                    val df = DecimalFormat("##.##")
                    df.roundingMode = RoundingMode.CEILING
                    var currentPrice = "0"

                    // Each widget's request refills the shared list, so an hour is stored once.
                    prices.clear()
                    for (record in records) {
                        // The first 19 characters are parsed as UTC and re-formatted in the device
                        // zone. In a zone at UTC+1, a start of 22:00:00 UTC is stored as 23:00:00
                        // local, so the date filter below works on local days.
                        val newDateStart = record.start.subSequence(0, 19).toString().parseDate()
                        val newStrStart = newDateStart.formatDate("yyyy-MM-dd'T'HH:mm:ss")

                        val newDateEnd = record.end.subSequence(0, 19).toString().parseDate()
                        val newStrEnd = newDateEnd.formatDate("yyyy-MM-dd'T'HH:mm:ss")
                        // Only records whose local start date is today are stored; records from
                        // other days are left out of the cache.
                        if(newStrStart.contains(currentDateTime.subSequence(0, 11))) {
                            val priceEntry = PriceEntry().apply {
                                start = newStrStart
                                end = newStrEnd
                                price = df.format(record.price).toString()
                                source = record.source
                                unit = record.unit
                                region = record.region
                                // The entry for the current local hour is flagged, and its rounded
                                // price becomes the value drawn.
                                if (newStrStart.contains(currentDateTime.subSequence(0, 13))) {
                                    currentPrice = df.format(record.price).toString()
                                    isCurrent = true
                                } else {
                                    isCurrent = false
                                }
                            }
                            prices.add(priceEntry)
                        }
                    }

                    val preferences: SharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
                    val json = Gson().toJson(prices)
                    // Overwrites the key that the next onUpdate reads; apply() writes to disk
                    // asynchronously.
                    preferences.edit().putString("electricityPricesData", json).apply()

                    //UPDATE WIDGET VIEW
                    updateWidgetViews(context, records, currentPrice, views)
                }
            }

            override fun onFailure(call: Call<PricesResponse>, t: Throwable) {
                // Failures are only logged, so the widget keeps whatever onUpdate drew from the
                // cache.
                WidgetLogger.logError(logTag, "getElectricityPrices Something went wrong.>>> ${t.message}")
            }
        })
    }

    /**
     * Same flow as fetchPrices, but each entry also keeps its day and night tariffs, and the list
     * goes under a separate cache key. A non-null dsoId is needed to enqueue.
     */
    private fun fetchPricesWithTariff(context: Context, accessToken: String?, views: RemoteViews){
        val retrofit = ApiProvider.createService(accessToken!!, context)

        val service = retrofit?.create(ChargeStatusService::class.java)
        val call =
            if (priceZone != null && service != null && dsoId != null) {
                service.getElectricityPricesWithTariff(priceZone!!, dsoId!!)
            } else {
                null
            }


        call?.enqueue(object : Callback<PricesResponse> {
            override fun onResponse(call: Call<PricesResponse>, response: Response<PricesResponse>) {
                val res = response.body()

                if (res != null) {
                    val records: MutableList<PriceRecord> = res.records
                    val currentDateTime = LocalDateTime.now().toString()
                    val df = DecimalFormat("##.##")
                    df.roundingMode = RoundingMode.CEILING
                    var currentPrice = "0"
                    // Night tariff of the current hour, shown instead of the spot price when
                    // showTariff is true.
                    var currentPriceTariff = "0"

                    prices.clear()
                    for (record in records) {
                        val newDateStart = record.start.subSequence(0, 19).toString().parseDate()
                        val newStrStart = newDateStart.formatDate("yyyy-MM-dd'T'HH:mm:ss")

                        val newDateEnd = record.end.subSequence(0, 19).toString().parseDate()
                        val newStrEnd = newDateEnd.formatDate("yyyy-MM-dd'T'HH:mm:ss")
                        if(newStrStart.contains(currentDateTime.subSequence(0, 11))) {
                            val priceEntry = PriceEntry().apply {
                                start = newStrStart
                                end = newStrEnd
                                price = df.format(record.price).toString()
                                tariffDay =  df.format(record.tariffDay).toString()
                                tariffNight = df.format(record.tariffNight).toString()
                                source = record.source
                                unit = record.unit
                                region = record.region
                                if (newStrStart.contains(currentDateTime.subSequence(0, 13))) {
                                    currentPrice = df.format(record.price).toString()
                                    // Both values come from the same record, so spot price and
                                    // tariff always refer to the same hour.
                                    currentPriceTariff = df.format(record.tariffNight).toString()
                                    isCurrent = true
                                } else {
                                    isCurrent = false
                                }
                            }
                            prices.add(priceEntry)
                        }
                    }

                    val preferences: SharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
                    val json = Gson().toJson(prices)
                    // This is the key that onUpdate reads whenever a DSO id is set.
                    preferences.edit().putString("electricityPricesDataWithTariff", json).apply()


                    // A null showTariff falls to the else branch and shows the spot price.
                    when(showTariff){
                        true-> {
                            // UPDATE WIDGET VIEW
                            updateWidgetViews(context, records, currentPriceTariff, views)
                        }
                        else->{
                            //UPDATE WIDGET VIEW
                            updateWidgetViews(context, records, currentPrice, views)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<PricesResponse>, t: Throwable) {
                WidgetLogger.logError(logTag, "getElectricityPrices Something went wrong.>>> ${t.message}")
            }
        })
    }

    /**
     * A new SimpleDateFormat is built per call because that class holds mutable parsing state; the
     * zone defaults to the device's.
     */
    fun Date.formatDate(dateFormat: String, timeZone: TimeZone = TimeZone.getDefault()): String {
        val simpleDateFormat: DateFormat = SimpleDateFormat(dateFormat, Locale.getDefault())
        simpleDateFormat.timeZone = timeZone
        return simpleDateFormat.format(this)
    }

    /**
     * Returns the list stored under key, or an empty list when the key is absent, because a
     * missing value is read as "[]".
     */
    @SuppressLint("LongLogTag")
    fun loadStoredPrices(key: String?, context: Context): java.util.ArrayList<PriceEntry>? {
        val preferences: SharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        val gson = Gson()
        val json = preferences.getString(key, null) ?: "[]"
        val type = object : TypeToken<java.util.ArrayList<PriceEntry>>() {}.type
        return gson.fromJson<java.util.ArrayList<PriceEntry>>(json, type)
    }

    // Helper function to build a PendingIntent that launches the main activity
    private fun buildLaunchPendingIntent(context: Context): PendingIntent {
        // Create an Intent to launch your main activity
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // Requires a launcher activity for this package, or the assertions throw; only its class
        // name is reused in an explicit intent.
        val className = intent!!.component!!.className
        val newActivityIntent = Intent()
        newActivityIntent.component = ComponentName(context.packageName, className)
        // Every call builds the same intent with request code 0, so FLAG_UPDATE_CURRENT lets all
        // tap targets share one PendingIntent, and FLAG_IMMUTABLE is required on recent Android
        // versions.
        newActivityIntent.action = "explore"

        // Return a PendingIntent that will start the activity when the widget is clicked.
        return PendingIntent.getActivity(
            context, 0, newActivityIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Exposes logTag, the tag passed to WidgetLogger when a price request fails.
     */
    fun getLogTag(): String {
        return logTag
    }

    /**
     * Set from "DATA" preferences in onUpdate and read by the fetch callbacks and by the
     * current-price pick.
     */
    private var showTariff: Boolean? = false;
    private var dsoId: String? = "";

    /**
     * Parses with the given pattern, using UTC by default; a ParseException propagates when the
     * text does not match.
     */
    fun String.parseDate(dateFormat: String = "yyyy-MM-dd'T'HH:mm:ss", timeZone: TimeZone = TimeZone.getTimeZone("UTC")): Date {
        val simpleDateFormat: DateFormat = SimpleDateFormat(dateFormat, Locale.getDefault())
        simpleDateFormat.timeZone = timeZone

        // Parse the date string into a Date object
        val date = simpleDateFormat.parse(this)

        return date
    }

    /**
     * Draws an already formatted price. It re-reads the token first, so a token cleared after the
     * request was sent shows the empty state instead of the fresh price.
     */
    private fun updateWidgetViews(context: Context,  records: MutableList<PriceRecord>, currentPrice: String, views: RemoteViews){
        val key = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        val encryptedPreferences = EncryptedSharedPreferences.create(
            "secret_shared_prefs",
            key,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

        accessToken = encryptedPreferences.getString("accessTokenBearer", "")
        if(accessToken?.isNotEmpty() == true){
            views.removeAllViews(R.id.llContainer)
            val smallViews = RemoteViews(context.packageName, R.layout.layout_electricity_prices_small_widget)
            views.setViewVisibility(R.id.llContainer, View.VISIBLE)
            views.setViewVisibility(R.id.empty_view,  View.GONE)

            smallViews.setTextViewText(R.id.tv_price, currentPrice)
            smallViews.setTextViewText(R.id.tv_currency, "øre/kWh")

            smallViews.setOnClickPendingIntent(R.id.tv_price, buildLaunchPendingIntent(context))

            views.addView(R.id.llContainer, smallViews)
        }else{
            views.setViewVisibility(R.id.llContainer, View.GONE)
            views.setViewVisibility(R.id.empty_view,  View.VISIBLE)
            views.setTextViewText(R.id.tvEmpty, context.resources.getString(R.string.electricty_price_empty_widget_text))

            views.setOnClickPendingIntent(R.id.empty_view, buildLaunchPendingIntent(context))
        }

        // Update widget with new data
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Updates every instance of this provider with the same views, not only the id that
        // started the request.
        val thisWidget = ComponentName(context, ElectricityAppWidgetSmall::class.java)
        appWidgetManager.updateAppWidget(thisWidget, views)
    }

    override fun onReceive(context: Context?, intent: Intent) {
        super.onReceive(context, intent)

        // A null action makes Kotlin's nullable equals return false; the standard widget
        // broadcasts were already handled by super.onReceive.
        if (intent.action.equals("AUTO_UPDATE")) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val widgetIds = appWidgetManager.getAppWidgetIds(
                if (context != null) ComponentName(context.packageName, ElectricityAppWidgetSmall::class.java.name) else null
            )

            // With no placed instances there is nothing to refresh and no request is sent.
            if (widgetIds == null || widgetIds.isEmpty()) {
                return
            }
            // Reuses onUpdate, so scheduled refreshes follow the same fetch-and-draw path as
            // system updates.
            onUpdate(context!!, AppWidgetManager.getInstance(context), widgetIds)
        }
    }

    override fun onEnabled(context: Context) {
        // Runs when the first instance of this provider is added.
        AlarmScheduler(context.applicationContext).scheduleUpdates(ElectricityAppWidgetSmall::class.java)
    }

    override fun onDisabled(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context.packageName, ElectricityAppWidgetSmall::class.java.name))

        // Alarms are cancelled only after checking that no ids remain, so they stop with the last
        // instance.
        if (widgetIds.isEmpty()) {
            AlarmScheduler(context.applicationContext).cancelUpdates(ElectricityAppWidgetSmall::class.java)
        }
    }
}
