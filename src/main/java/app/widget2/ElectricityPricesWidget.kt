/*
 * Drives a home-screen widget that shows today's electricity prices. Each update reads the price
 * zone, tariff flag and dsoID from the "DATA" preferences and a bearer token from encrypted
 * preferences. Then, for each widget id, it either shows an empty-state view or enqueues a
 * Retrofit price request. A non-empty dsoId sends the request to the tariff endpoint, otherwise
 * the plain one, and the matching callback fills priceList, stores it as JSON and pushes the final
 * views. Updates are scheduled through AlarmScheduler in onEnabled and cancelled in onDisabled,
 * and onReceive turns any broadcast whose action contains "AUTO_UPDATE" into a full onUpdate over
 * every placed instance.
 */
package app.widget2

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.chargestatus.data.ApiProvider
import app.chargestatus.data.ChargeStatusService
import app.logging.WidgetLogger
import com.zalretor.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Instance fields are loaded from preferences in onUpdate and then read by the callbacks started
 * there. The callbacks also refill priceList.
 */
class ElectricityPricesWidget : AppWidgetProvider() {

    /**
     * Overwritten in onUpdate before either fetch method reads it, since both fetch methods are
     * private and only called from there.
     */
    private var priceZone: String? = "DK1"
    /**
     * Read by PricesWithTariffCallback to choose between the total with tariff and the raw price
     * for the headline text.
     */
    internal var showTariff = false
    /**
     * A non-empty value routes onUpdate to the tariff endpoint; null or empty uses the plain price
     * endpoint.
     */
    private var dsoId: String? = ""
    /**
     * Each response callback clears this list, appends its entries and then stores all of it as
     * JSON.
     */
    internal val priceList = ArrayList<PriceEntry>()
    /**
     * When this is null or empty, onUpdate shows the empty-state view and makes no request.
     */
    private var accessToken: String? = ""

    private val logTag = "- ELECTRICITY PRICES MEDIUM"

    /**
     * Lets both callbacks log under the widget's tag.
     */
    fun getLogTag(): String {
        return logTag
    }

    /**
     * If the created service or its proxy is null, or priceZone is null, nothing is enqueued and
     * the widget keeps the views pushed by onUpdate without price text.
     */
    private fun fetchPrices(
        context: Context,
        token: String,
        appWidgetView: RemoteViews,
        appWidgetId: Int
    ) {
        val retrofit = ApiProvider.createService(token, context)
        val service = retrofit?.create(ChargeStatusService::class.java)
        val call = priceZone?.let { service?.getPrices(it) }
        call?.enqueue(PricesCallback(context, this, appWidgetView, appWidgetId))
    }

    /**
     * Needs both priceZone and dsoId to be non-null; if either is null, no call is made.
     */
    private fun fetchPricesForDso(
        context: Context,
        token: String,
        appWidgetView: RemoteViews,
        appWidgetId: Int
    ) {
        val retrofit = ApiProvider.createService(token, context)
        val service = retrofit?.create(ChargeStatusService::class.java)
        val call = priceZone?.let { priceZone ->
            dsoId?.let { dsoId ->
                service?.getPricesWithTariff(
                    priceZone,
                    dsoId
                )
            }
        }
        call?.enqueue(PricesWithTariffCallback(context, this, appWidgetView, appWidgetId))
    }

    /**
     * Builds an explicit intent to the package's launcher activity with action "explore"; the !!
     * calls throw if the package has no launch intent. Every call uses request code 0 and the same
     * intent, so all widgets share one PendingIntent, refreshed by FLAG_UPDATE_CURRENT.
     */
    private fun createClickIntent(context: Context): PendingIntent {
        val intent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)!!.component!!.className
            .let { Intent().setComponent(ComponentName(context.packageName, it)) }
        intent.action = "explore"
        return PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun formatDate(
        date: Date,
        dateFormat: String,
        timeZone: TimeZone = TimeZone.getDefault()
    ): String {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class between calls.
        val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
        sdf.timeZone = timeZone
        return sdf.format(date)
    }

    /**
     * Reads a zone-less timestamp as UTC by default, so together with formatDate it converts a UTC
     * string to device-local time: in a zone one hour ahead, "T13:00:00" becomes "T14:00:00".
     * Throws ParseException if the text does not match the pattern.
     */
    fun parseDate(
        date: String,
        dateFormat: String = "yyyy-MM-dd'T'HH:mm:ss",
        timeZone: TimeZone = TimeZone.getTimeZone("UTC")
    ): Date {
        val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
        sdf.timeZone = timeZone
        return sdf.parse(date)
    }

    override fun onDisabled(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val ids = appWidgetManager.getAppWidgetIds(
            ComponentName(
                context.packageName,
                ElectricityPricesWidget::class.java.name
            )
        )
        // Scheduled updates are cancelled only once the launcher reports no remaining instances of
        // this provider.
        if (ids.isEmpty()) {
            val alarmScheduler = AlarmScheduler(context.applicationContext)
            alarmScheduler.cancelUpdates(ElectricityPricesWidget::class.java)
        }
    }

    override fun onEnabled(context: Context) {
        val alarmScheduler = AlarmScheduler(context.applicationContext)
        alarmScheduler.scheduleUpdates(ElectricityPricesWidget::class.java)
    }

    override fun onReceive(context: Context?, intent: Intent) {
        // The super call still dispatches the standard widget broadcasts to onUpdate, onEnabled
        // and onDisabled; the check below adds a path for the scheduled refresh.
        super.onReceive(context, intent)
        WidgetLogger.logError(logTag, "onReceive ${intent.action}")
        val action = intent.action
        if (action != null && action.contains("AUTO_UPDATE")) {
            val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
                context?.let { ComponentName(it.packageName, ElectricityPricesWidget::class.java.name) }
            )
            if (ids != null && ids.isNotEmpty()) {
                // Passes every placed instance, so one scheduled broadcast refreshes all of them;
                // context!! throws if the broadcast came with a null context.
                onUpdate(context!!, AppWidgetManager.getInstance(context), ids)
            }
        }
    }

    @SuppressLint("RemoteViewLayout")
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Read on every update, so a zone, tariff or dsoID change made in the app shows at the
        // next refresh.
        val sharedPref = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        priceZone = sharedPref.getString("selectedPriceZone", "DK2")
        showTariff = sharedPref.getBoolean("isShowTariff", false)
        dsoId = sharedPref.getString("dsoID", "")

        // Opening this store creates the master key in the Android keystore on first use and
        // happens again on each onUpdate.
        val secretSharedPreferences = EncryptedSharedPreferences.create(
            "secret_shared_prefs",
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        accessToken = secretSharedPreferences.getString("accessTokenBearer", "")

        // Each widget id gets its own RemoteViews and its own request, but all callbacks write the
        // same priceList and preference key.
        val n = appWidgetIds.size
        for (i in 0 until n) {
            val appWidgetView = RemoteViews(
                context.packageName,
                R.layout.widget_parent_electricity_prices_medium
            )
            if (accessToken?.isNotEmpty() == true) {
                appWidgetView.setViewVisibility(R.id.data_view, View.VISIBLE)
                appWidgetView.setViewVisibility(R.id.listViewWidget, View.VISIBLE)
                appWidgetView.setViewVisibility(R.id.empty_view, View.GONE)
                appWidgetView.setOnClickPendingIntent(R.id.data_view, createClickIntent(context))

                if (dsoId?.isNotEmpty() == true) {
                    fetchPricesForDso(context, accessToken!!, appWidgetView, appWidgetIds[i])
                } else {
                    fetchPrices(context, accessToken!!, appWidgetView, appWidgetIds[i])
                }
            } else {
                appWidgetView.setViewVisibility(R.id.data_view, View.GONE)
                appWidgetView.setViewVisibility(R.id.listViewWidget, View.GONE)
                appWidgetView.setViewVisibility(R.id.empty_view, View.VISIBLE)
                appWidgetView.setTextViewText(
                    R.id.tvEmpty,
                    context.resources.getString(R.string.electricty_price_empty_widget_text)
                )
                appWidgetView.setOnClickPendingIntent(R.id.empty_view, createClickIntent(context))
            }
            // The views pushed here carry only visibility and click handling; the price text and
            // the list adapter arrive later, when the asynchronous callback updates this same
            // RemoteViews object.
            appWidgetManager.updateAppWidget(appWidgetIds[i], null)
            appWidgetManager.updateAppWidget(appWidgetIds[i], appWidgetView)
            // Makes the list reload from whatever its adapter currently provides until the new
            // response arrives.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.listViewWidget)
        }
    }
}
