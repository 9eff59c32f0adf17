/*
 * Draws and refreshes a home-screen widget that shows a charge plan for the selected car, and
 * opens the app when tapped. onUpdate reads the stored car and an encrypted access token. Without
 * a token it shows an empty state straight away. With a token it shows the data layout and starts
 * an asynchronous request; the request's callback fills the price, date and list adapter and
 * pushes the views again. onEnabled and onDisabled start and stop the scheduled updates, and
 * onReceive turns each "AUTO_UPDATE" broadcast into a full onUpdate pass over every placed widget.
 */
package app.widget

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import app.chargestatus.data.ApiProvider
import app.chargestatus.data.ChargeStatusService
import app.logging.WidgetLogger
import app.widget2.AlarmScheduler
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalretor.AppState
import com.zalretor.R
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import model.CarsKeyObject
import model.ChargePlanPage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementation of App Widget functionality.
 */
class ChargePlanWidget : AppWidgetProvider() {
    val logTag = "- CHARGE PLAN MEDIUM"
    /**
     * Holds either the stored car's external_id, in JSON form, or the first car id from the
     * response. It is written in onUpdate and read later in the network callback.
     */
    private var selectedCarId: String? = ""
    private var accessToken: String? = ""
    private var includeTariff = false
    private var dsoId = ""
    /**
     * Plan rows kept across calls on this instance; the callback pads them, then stores them as
     * JSON.
     */
    private val entries = ArrayList<ChargePlanEntry>()
    /**
     * Any other action is handled by the base class alone. For "AUTO_UPDATE" it looks up every
     * placed instance of this provider and reruns onUpdate for all of them. If no instances are
     * placed, nothing further happens.
     */
    override fun onReceive(context: Context?, intent: Intent) {
        super.onReceive(context, intent)
        WidgetLogger.logError(logTag, "onReceive " + intent.action)
        val action: String? = intent.action
        if (action.equals("AUTO_UPDATE")) {
            val manager = AppWidgetManager.getInstance(context)
            val component = context?.let { ComponentName(it.packageName, ChargePlanWidget::class.java.name) }
            val widgetIds = manager.getAppWidgetIds(component)
            if (widgetIds != null && widgetIds.isNotEmpty()) {
                val appWidgetManager = AppWidgetManager.getInstance(context!!)
                onUpdate(context, appWidgetManager, widgetIds)
            }
        }
    }

    @SuppressLint("RemoteViewLayout")
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Plain preferences hold the selected car, the tariff flag and the DSO id. Only the token
        // comes from the encrypted store opened below.
        val prefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        val selectedCarJson = prefs.getString("selectedCar", "")

        // The master key lives in the Android Keystore and is created on first use. Both
        // encryption schemes must be the same ones the token was written with, or the read fails.
        val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        val preferences = EncryptedSharedPreferences.create(
            "secret_shared_prefs",
            masterKey,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        accessToken = preferences.getString("accessTokenBearer", "")

        includeTariff = prefs.getBoolean("isIncludeTariff", false)
        dsoId = prefs.getString("dsoID", "").toString()

        // Each widget id gets its own fresh RemoteViews, but all of them share the token and car
        // read above.
        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_parent_charge_plan_medium)

            // A missing or empty token shows the empty-state text instead of the plan. No request
            // is made in that case.
            if (accessToken == null || accessToken!!.isEmpty()) {
                views.setViewVisibility(R.id.data_view, View.GONE)
                views.setViewVisibility(R.id.listViewWidget, View.GONE)
                views.setViewVisibility(R.id.empty_view, View.VISIBLE)

                views.setTextViewText(
                    R.id.tvEmpty,
                    context.resources.getString(R.string.charge_plan_empty_widget_text)
                )

                views.setOnClickPendingIntent(
                    R.id.empty_view,
                    buildLaunchPendingIntent(context)
                )


            } else {
                views.setViewVisibility(R.id.data_view, View.VISIBLE)
                views.setViewVisibility(R.id.listViewWidget, View.VISIBLE)
                views.setViewVisibility(R.id.empty_view, View.GONE)

                views.setOnClickPendingIntent(
                    R.id.data_view,
                    buildLaunchPendingIntent(context)
                )

                // With no stored car, selectedCarId keeps its earlier value, and the callback may
                // then fall back to the first car in the response.
                if (selectedCarJson != null && selectedCarJson != "") {
                    val carObj =
                        Gson().fromJson(selectedCarJson, JsonObject::class.java)
                    // JsonElement.toString gives the element's JSON text, not its raw string
                    // content.
                    selectedCarId = carObj.getAsJsonObject("car").get("external_id").toString()
                }
                // The request is asynchronous, so the update below first shows the layout without
                // data. The callback later pushes the filled-in views for this same widget id.
                fetchChargePlan(context, accessToken!!, views, appWidgetId)
            }

            appWidgetManager.updateAppWidget(appWidgetId, null)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            // This tells the list's adapter to reload its rows, so a later update can show changed
            // plan entries.
            appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetId, R.id.listViewWidget
            )
        }
    }

    // Opens the app's launch activity with the "chargePlan" action
    private fun buildLaunchPendingIntent(context: Context): PendingIntent {
        val packageName: String
        val className: String

        val component = context.packageManager
            .getLaunchIntentForPackage(context.packageName)!!
            .component!!

        packageName = context.packageName
        className = component.className.toString()

        // Request code 0 and an identical intent mean every widget shares one PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_IMMUTABLE is required for
        // PendingIntents on recent Android versions.
        return PendingIntent.getActivity(
            context,
            0,
            Intent().apply {
                setComponent(ComponentName(packageName, className))
                action = "chargePlan"
            },
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }


    private fun fetchChargePlan(
        context: Context,
        accessToken: String,
        views: RemoteViews,
        appWidgetId: Int
    ) {
        // If createService returns null, no call is made and no callback runs. The widget then
        // keeps whatever onUpdate pushed.
        val call =
            ApiProvider.createService(accessToken, context)?.create(ChargeStatusService::class.java)
                ?.getChargePlanPage()
        call?.enqueue(object : Callback<ChargePlanPage> {
            override fun onResponse(
                call: Call<ChargePlanPage>, response: Response<ChargePlanPage>
            ) {
                // A null body, as Retrofit gives for a non-success status, leaves the widget
                // unchanged.
                val chargePlanResponse: ChargePlanPage? = response.body()
                if (chargePlanResponse != null) {
                    val hashMap: HashMap<String, CarsKeyObject>
                    val currentDate = LocalDateTime.now()
                    // MMM gives the month abbreviation in the device's default locale.
                    val formatterDate = DateTimeFormatter.ofPattern("dd-MMM-yyyy")
                    val date = currentDate.format(formatterDate)

                    var carId: String? = ""
                    if (!chargePlanResponse.carList.isNullOrEmpty()) carId =
                        chargePlanResponse.carList?.get(0)?.carId
                    hashMap = chargePlanResponse.carsKey as HashMap<String, CarsKeyObject>
                    val _df = DecimalFormat("##.##")
                    _df.roundingMode = RoundingMode.CEILING
                    // The fallback is used only when no car was stored. If carList is null or
                    // empty, carId stays "" and no key can match below.
                    if (selectedCarId == "") selectedCarId = carId

                    // Only the entry whose key equals the selected id updates AppState and the
                    // views. Every other entry is skipped.
                    for ((key) in hashMap.entries) {
                        // The selected id can hold the JSON-quoted external_id, so its quotes
                        // are removed before it is compared with the key.
                        if (selectedCarId?.removeSurrounding("\"") == "$key") {
                            // AppState.selectedCarId keeps its old value when the matched entry
                            // has no carId. The "climate" check further down reads that stored
                            // value.
                            if (hashMap[key]?.carId != null) {
                                AppState.selectedCarId = hashMap[key]?.carId.toString()
                            }
                            val car = hashMap[key]?.car
                            val currentStatus = hashMap[key]?.currentStatus
                            AppState.needsRefresh = false
                            WidgetLogger.logError(logTag, "chargePlan setting data UI")
                            views.setViewVisibility(R.id.data_view, View.VISIBLE)
                            views.setViewVisibility(R.id.listViewWidget, View.VISIBLE)
                            views.setViewVisibility(R.id.empty_view, View.GONE)
                            views.setTextViewText(
                                R.id.tvEmpty,
                                null
                            )

                            views.setOnClickPendingIntent(R.id.empty_view, buildLaunchPendingIntent(context))


                            // Pad the plan with earlier hourly entries up to 24 in total
                            if (entries.size != 0) {
                                val gapSize: Int = 24 - (entries.size)
                                // The start time is parsed once, before the loop, so each offset
                                // -i counts from the original first row even as new rows are
                                // inserted in front of it. The pattern must match startTime
                                // exactly, or parse throws.
                                val fromDate = SimpleDateFormat(
                                    "yyyy-MM-dd'T'HH:mm:ss",
                                    Locale.getDefault()
                                ).parse(
                                    entries[0].startTime
                                )

                                if (gapSize >= 1) {
                                    for (i in 1..gapSize) {
                                        val cal = Calendar.getInstance()
                                        cal.time = fromDate
                                        cal.add(
                                            Calendar.HOUR,
                                            -i
                                        )
                                        val localOldDateHour = cal.time
                                        cal.time = localOldDateHour
                                        cal.add(
                                            Calendar.HOUR,
                                            1
                                        )
                                        val localNewDateHour = cal.time

                                        val chargePlanEntry = ChargePlanEntry()

                                        chargePlanEntry.startTime = localOldDateHour.toString()
                                        chargePlanEntry.endTime = localNewDateHour.toString()
                                        // Inserted rows copy value, price, currency and tariff
                                        // from the current first row, which always carries the
                                        // original first row's values. Only status and isActual
                                        // mark them as padding.
                                        chargePlanEntry.value = entries[0].value.toString()
                                        chargePlanEntry.price = entries[0].price
                                        chargePlanEntry.currency = entries[0].currency
                                        chargePlanEntry.tariff = entries[0].tariff
                                        chargePlanEntry.status = "past_no_charge"
                                        chargePlanEntry.isActual = false
                                        entries.add(0, chargePlanEntry)
                                    }
                                }
                            }
                        }
                    }
                    val sharedPreferences = context.getSharedPreferences(
                        "DATA",
                        Context.MODE_PRIVATE
                    )

                    // The list is saved even when no key matched. In that case the stored rows are
                    // whatever the list already held.
                    val chargePlan = Gson().toJson(entries)
                    sharedPreferences.edit().putString("chargePlan", chargePlan).apply()

                    // The unit label depends on the text of the stored car id and car name: " øre"
                    // for the listed Nordic regions or for any id without "climate", and grams of
                    // CO2 per kWh otherwise.
                    if (AppState.selectedCarId.contains("climate")) {
                        if (AppState.selectedCarName.contains("Norway") || AppState.selectedCarName.contains(
                                "Sweden"
                            ) || AppState.selectedCarName.contains(
                                "Åland Islands"
                            )
                        ) {
                            if (dsoId.isNotEmpty()) {
                                if (includeTariff) {

                                }
                            }
                            views.setTextViewText(
                                R.id.tvPrice,
                                "0"
                            )
                            views.setTextViewText(
                                R.id.tvCurrency,
                                " øre"
                            )
                        } else {
                            views.setTextViewText(
                                R.id.tvPrice,
                                "0"
                            )
                            views.setTextViewText(
                                R.id.tvCurrency,
                                " g CO2/kwh"
                            )
                        }
                    } else {
                        if (dsoId.isNotEmpty()) {
                            if (includeTariff) {

                            }
                        }
                        views.setTextViewText(
                            R.id.tvPrice,
                            "0"
                        )
                        views.setTextViewText(
                            R.id.tvCurrency,
                            " øre"
                        )
                    }

                    views.setTextViewText(R.id.tvDate, date)

                    val intent = Intent(context, ChargePlanWidgetService::class.java)
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    // Intent.filterEquals ignores extras, so putting the intent's URI form into
                    // its data makes each widget id's adapter intent distinct. Without this, the
                    // system could reuse one list factory for all widgets.
                    intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
                    views.setRemoteAdapter(
                        appWidgetId,
                        R.id.listViewWidget,
                        intent
                    )
                    // This update goes to appWidgetId alone, whose list adapter the views name.
                    AppWidgetManager.getInstance(context).updateAppWidget(
                        appWidgetId,
                        views
                    )
                }
            }

            override fun onFailure(call: Call<ChargePlanPage>, t: Throwable) {
                WidgetLogger.logError(logTag, "getChargePlanPage Something went wrong." + ">>> " + t.message)
            }
        })
    }

    /**
     * Runs when the first instance of this widget is placed, and starts the repeating updates
     * through AlarmScheduler.
     */
    override fun onEnabled(context: Context) {
        AlarmScheduler(context.applicationContext)
            .scheduleUpdates(ChargePlanWidget::class.java)
    }

    /**
     * The ids are checked again before cancelling, so scheduled updates stop only when no instance
     * of this widget is left.
     */
    override fun onDisabled(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context.packageName, ChargePlanWidget::class.java.name))
        if (ids.isEmpty()) {
            AlarmScheduler(context.applicationContext).cancelUpdates(ChargePlanWidget::class.java)
        }
    }
}
