/*
 * Draws a home-screen widget showing one car's charge percentage, name and charging status label,
 * or a list for choosing that car. onReceive turns AUTO_UPDATE and click broadcasts into
 * AppSettings and FeatureFlags changes, then asks for a redraw, which the framework delivers to
 * onUpdate. onUpdate reads the selected car and car map from the DATA preferences and the token
 * from encrypted preferences. It then either fetches through Retrofit, whose CarsCallback stores
 * the map and redraws, or draws from the cache through updateFromCars and updateViews. The carsMap
 * and accessToken fields carry data between these steps, and fetchOnUpdate picks the path.
 */
package com.zalretor.ui.widgets

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.chargestatus.data.ApiProvider
import app.chargestatus.data.AppSettings
import app.chargestatus.data.ChargeStatusService
import app.chargestatus.data.ChargingStatusLabels
import app.chargestatus.data.FeatureFlags
import app.logging.SocWidgetProvider
import app.logging.WidgetLogger
import app.widget2.AlarmScheduler
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.zalretor.R
import com.zalretor.reactNotifications.NotificationModule
import app.model.CarInfo
import app.model.ChargeStatusResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChargeStatusAppWidgetSmall : AppWidgetProvider() {

    /**
     * Prefix of every custom click action: createWidgetIntent appends a message such as a car key
     * or close_select_car, and onReceive rebuilds the same strings to match them.
     */
    private val updateClickAction = "UPDATE_CLICK"
    private val logTag = "- CHARGE STATUS SMALL"
    /**
     * Cars by the key the selected id is compared against. It is filled from the carsMap JSON in
     * onUpdate or by CarsCallback, and read by updateFromCars, updateViews and the chooser rows.
     */
    private var carsMap: HashMap<String, CarInfo> = HashMap()

    /**
     * Bearer token read from encrypted preferences in onUpdate and again in updateViews; null or
     * empty sends the drawing to the empty view.
     */
    private var accessToken: String? = ""
    /**
     * Lets CarsCallback tag its failure log with this provider's tag.
     */
    fun getLogTag(): String {
        return logTag;
    }
    /**
     * CarsCallback hands the freshly parsed map back through this before it calls updateFromCars.
     */
    fun setCarsMap(cars: HashMap<String, CarInfo>) {
        carsMap = cars
    }
    
    /**
     * Widget was added to home screen for the first time.
     * Called only once when first widget instance is created.
     */
    override fun onEnabled(context: Context) {
        // Initialize visibility state
        AppSettings.setFetchOnUpdate(true)
        
        // Schedule widget updates
        val alarmScheduler = AlarmScheduler(context.applicationContext)
        // onDisabled cancels with the same class, so scheduling and cancelling refer to the same
        // widget.
        alarmScheduler.scheduleUpdates(ChargeStatusAppWidgetSmall::class.java)

    }
    
    /**
     * Last widget was removed from home screen.
     * Called only when all widget instances are removed.
     */
    override fun onDisabled(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Looks up the installed ids by this provider's ComponentName, the same lookup that
        // onReceive and sendWidgetUpdate use.
        val activeWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context.packageName, ChargeStatusAppWidgetSmall::class.java.name)
        )

        if (activeWidgetIds.isEmpty()) {
            // Only cancel alarms if all widgets are disabled
            val alarmScheduler = AlarmScheduler(context.applicationContext)
            alarmScheduler.cancelUpdates(ChargeStatusAppWidgetSmall::class.java)
        }
    }



    /**
     * super.onReceive runs first, so the framework's own update, enable and disable broadcasts,
     * including those sent by sendWidgetUpdate, reach onUpdate, onEnabled and onDisabled before
     * the custom actions below are checked.
     */
    override fun onReceive(context: Context?, intent: Intent) {
        super.onReceive(context, intent)
        WidgetLogger.logError(logTag, "onReceive "+ intent.action)
        // The id extra is the message from createWidgetIntent: a car key, or show_select_car or
        // close_select_car. Because the chooser actions also carry an id, they are matched by
        // action first, and the final else-if on id is reached only by car row clicks.
        val id = intent.getStringExtra("id")
        WidgetLogger.logError(logTag, "onReceive id =$id")
        // Built exactly as createWidgetIntent builds its action, for example UPDATE_CLICK plus
        // close_select_car gives UPDATE_CLICKclose_select_car.
        val actionCloseSelectCar = "$updateClickAction" + "close_select_car"
        val actionShowSelectCar = "$updateClickAction" + "show_select_car"
        // AUTO_UPDATE sets fetchOnUpdate to true, so the onUpdate call below fetches from the
        // network instead of rendering cached cars.
        if (intent.action.equals("AUTO_UPDATE")) {
            AppSettings.setFetchOnUpdate(true)
            val appWidgetManager = AppWidgetManager.getInstance(context)

            val appWidgetIds = appWidgetManager.getAppWidgetIds(context?.let {
                ComponentName(it.packageName, ChargeStatusAppWidgetSmall::class.java.name)
            })
            if (appWidgetIds !== null && appWidgetIds.isNotEmpty()) {
                // onUpdate is called directly here rather than through a broadcast, with the ids
                // installed at this moment.
                onUpdate(context!!, AppWidgetManager.getInstance(context), appWidgetIds)
            }

        }
        // Each chooser action switches the chooser flag and forces the cached path, then
        // broadcasts an update, so the redraw shows or hides the list without a network call.
        if (actionCloseSelectCar == intent.action) {
            FeatureFlags.setChooserShown(false)
            AppSettings.setFetchOnUpdate(false)
            if (context != null) {
                sendWidgetUpdate(context, ChargeStatusAppWidgetSmall::class.java)
            }
        } else if (actionShowSelectCar == intent.action) {
            FeatureFlags.setChooserShown(true)
            AppSettings.setFetchOnUpdate(false)
            if (context != null) {
                sendWidgetUpdate(context, ChargeStatusAppWidgetSmall::class.java)
            }
        } else if(id != null) {
            FeatureFlags.setChooserShown(false)
            if (context != null) {
                // Any lookup or parse failure inside this block is caught below and only logged,
                // leaving the widget as it was.
                try {
                    // Without a live React context the choice is written natively to preferences;
                    // with one, it is only sent to JS as an event and nothing is stored here.
                    if(NotificationModule.reactContext == null){
                        val prefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
                        val storedCarsMap = prefs.getString("carsMap", "")
                        // This local map shadows the field and is parsed from the carsMap JSON
                        // that CarsCallback writes; it is null when nothing has been stored yet,
                        // and then no selection is saved.
                        val carsMap: HashMap<String, CarInfo>? = if (storedCarsMap.isNullOrEmpty()) {
                            null
                        } else {
                            val carMapType = object : TypeToken<HashMap<String, CarInfo>>() {}.type
                            Gson().fromJson<HashMap<String, CarInfo>>(storedCarsMap, carMapType)
                        }

                        if (carsMap != null) {
                            val editor = prefs.edit()

                            // Convert the specific CarInfo object to a JSON string
                            val selectedCarObject = carsMap[id]
                            // The whole CarInfo is stored as JSON under selectedCar, which
                            // onUpdate reads on every later update to restore the selected id.
                            val selectedCarJsonString = GsonBuilder().create().toJson(selectedCarObject)

                            // Store the JSON string of the selected car
                            editor.putString("selectedCar", selectedCarJsonString)
                            editor.apply()

                            // Read it back and parse it into a JsonObject
                            val readSelectedCar = prefs.getString("selectedCar", "")

                            if (readSelectedCar != null && readSelectedCar !== "") {
                                val jsonObjectSelectedCar: JsonObject = Gson().fromJson(readSelectedCar, JsonObject::class.java)
                                // external_id is read through JsonElement.toString, so a string id
                                // keeps its JSON quotes. For example, the value 42 stored as a
                                // string becomes "42" with quotes, which is why later comparisons
                                // strip them.
                                AppSettings
                                    .setSelectedCarId(jsonObjectSelectedCar.getAsJsonObject("car")["external_id"].toString())
                                // Both providers are redrawn because they share the selected car id
                                // kept in AppSettings.
                                sendWidgetUpdate(context, SocWidgetProvider::class.java)
                                sendWidgetUpdate(context, ChargeStatusAppWidgetSmall::class.java)
                            }
                        }

                        // fetchOnUpdate is set to false so the next update draws from the cached cars
                        // and does not fetch again.
                        AppSettings.setFetchOnUpdate(false)
                    } else {
                        // Create a WritableMap to hold the event data
                        val eventData = Arguments.createMap()

                        // Add multiple key-value pairs to the map
                        eventData.putString("id", "carUpdated")
                        // JS receives the clicked key under selected_car_id, with id set to
                        // carUpdated to name the kind of event.
                        eventData.putString("selected_car_id", id)

                        // Get the JS module and emit the event
                        NotificationModule.reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                            .emit("ActivityWidgetEvent", eventData) // Pass the WritableMap


                    }
                } catch (exception: Exception) {
                    // Log any failure
                    WidgetLogger.logError(
                        logTag,
                        "onReceive " + exception.message
                    )
                }
            }
        }

    }

    /**
     * Sends the standard APPWIDGET_UPDATE to widgetClass with all of its current ids, so that
     * provider's onUpdate runs through the framework; with no installed instances the id array is
     * empty.
     */
    private fun sendWidgetUpdate(context: Context, widgetClass: Class<*>) {
        val updateIntent = Intent(context, widgetClass).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(context).getAppWidgetIds(
                    ComponentName(context.applicationContext, widgetClass)
                )
            )
        }
        context.applicationContext.sendBroadcast(updateIntent)
    }


    /**
     * Runs once per update broadcast with every installed id. Each id gets a fresh parent view
     * that first shows the loading state, then is filled either by a fetch or from the cache.
     */
    @SuppressLint("RemoteViewLayout")
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        var selectedCar: String?
        var carsMapData: String?


        val prefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        // selectedCar is the JSON of one CarInfo written when a car row is clicked without React;
        // it is blank when no car was chosen that way.
        selectedCar = prefs.getString("selectedCar", "")
       
        
        // The same key alias and preferences file are opened in updateViews, so both read the same
        // token.
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        val encryptedSharedPreferences = EncryptedSharedPreferences.create(
            // passing a file name to share a preferences
            "secret_shared_prefs",
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
        accessToken = encryptedSharedPreferences.getString("accessTokenBearer", "")

        carsMapData = prefs.getString("carsMap", "")

        for (appWidgetId in appWidgetIds) {
            val remoteViews =
                RemoteViews(context.packageName, R.layout.widget_parent_charge_status_small)
                // The null-safe check sends both a null and an empty token to the empty-view
                // branch.
                if (accessToken?.isEmpty() == false) {

                    // A stored selected car overrides the selected id on every update, again in
                    // its quoted form.
                    if (selectedCar != null && selectedCar !== "") {
                        val jsonObjectSelectedCar: JsonObject = Gson().fromJson(selectedCar, JsonObject::class.java)
                        AppSettings
                            .setSelectedCarId(jsonObjectSelectedCar.getAsJsonObject("car")["external_id"].toString())

                    }

                    if (carsMapData != null && carsMapData !== "") {
                        // The map is reparsed into the field on every update, replacing whatever
                        // an earlier fetch set on this instance.
                        val carMapType = object : TypeToken<HashMap<String?, CarInfo?>?>() {}.type

                        // Parse the JSON string back into the HashMap
                        carsMap = Gson().fromJson(carsMapData, carMapType)

                    }

                    // addView appends, so the three containers are cleared first to keep repeated
                    // updates from stacking child views.
                    remoteViews.removeAllViews(R.id.llContainer)
                    remoteViews.removeAllViews(R.id.llContainerChoose)
                    remoteViews.removeAllViews(R.id.llContainerChooseHeading)


                    // Set up the intent for the click event

                    var view = RemoteViews(
                        context.packageName,
                        R.layout.layout_charge_status_small_widget
                    )
                    // Until data is drawn, only the loading view is visible.
                    remoteViews.setViewVisibility(R.id.llContainer, View.GONE)
                    remoteViews.setViewVisibility(R.id.loading_view, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.empty_view, View.GONE)

                    view.setOnClickPendingIntent(
                        R.id.tv_percentage,
                        createOpenAppIntent(context)
                    )
                    remoteViews.addView(R.id.llContainer, view)

                    // fetchOnUpdate is true after AUTO_UPDATE or onEnabled and false after a fetch or a
                    // click, so it decides between fetching and the cache.
                    if (AppSettings.getFetchOnUpdate() == true) {
                        // The token is non-null here because the branch checked it. The views
                        // passed on are the ones being shown, so the callback can redraw them when
                        // the response arrives.
                        fetchChargeStatus(context, accessToken!!, remoteViews)
                    } else {
                        updateFromCars(context, remoteViews)
                    }

                } else {
                    
                    remoteViews.setViewVisibility(R.id.llContainer, View.GONE)
                    remoteViews.setViewVisibility(R.id.loading_view, View.GONE)
                    remoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE)
                    remoteViews.setTextViewText(
                        R.id.tvEmpty,
                        context.resources.getString(R.string.charge_status_empty_widget_text)
                    )

                    // Set up the intent for the click event
                    remoteViews.setOnClickPendingIntent(
                        R.id.empty_view,
                        createOpenAppIntent(context)
                    )
                  
                }

            // In the cache path, updateViews has already filled and pushed these views, so this
            // repeats them for the id. In the fetch path, this shows the loading state until the
            // callback redraws.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)

        }

    }


    /**
     * enqueue is asynchronous, so onUpdate finishes first. If the service or the call is null,
     * nothing is enqueued and the loading view stays.
     */
    private fun fetchChargeStatus(context: Context, accessToken: String, remoteViews: RemoteViews) {

        val api = ApiProvider.createService(accessToken, context);

        // Fetch car charge status from the API
        val getChargeStatus = api?.create(ChargeStatusService::class.java)?.getChargeStatus()

        getChargeStatus?.enqueue(CarsCallback(context, this, remoteViews))
        
    }

    /**
     * Keeps the provider and its views so the response can refill the map and redraw those same
     * views.
     */
    private class CarsCallback(
        private val context: Context,
        private val widget: ChargeStatusAppWidgetSmall,
        private val views: RemoteViews
    ) : Callback<ChargeStatusResponse> {

        /**
         * On failure only a log entry is written. The loading view stays, and fetchOnUpdate keeps
         * its value, so the next update tries the fetch again.
         */
        override fun onFailure(call: Call<ChargeStatusResponse>, t: Throwable) {
            WidgetLogger.logError(
                widget.getLogTag(),
                "getChargeStatus Something went wrong.>>> ${t.message}"
            )
        }

        override fun onResponse(
            call: Call<ChargeStatusResponse>?,
            response: Response<ChargeStatusResponse>
        ) {
            // A null body, as Retrofit returns for an unsuccessful status, leaves everything
            // unchanged.
            val results = response.body()
            if (results != null) {
                // firstId is the first item's externalId: "" when items is null or empty, and null
                // if that item or its id is null.
                val firstId = if (results.items.isNullOrEmpty()) {
                    ""
                } else {
                    results.items?.get(0)?.externalId
                }


                // The map is kept in WidgetLogger.cars and written as JSON under carsMap, the key
                // that onReceive and onUpdate read.
                WidgetLogger.cars = results.cars as HashMap<String, CarInfo>

                val prefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                // Convert the HashMap to a JSON string
                val carsMapJsonString = GsonBuilder().create().toJson(WidgetLogger.cars)

                // Store the JSON string
                editor.putString("carsMap", carsMapJsonString)
                editor.apply()

                // The map is read back from preferences and reparsed, so the field holds the same
                // content that later updates parse.
                val readCarsMap = prefs.getString("carsMap", "")
                if (readCarsMap != null && readCarsMap !== "") {
                    // Now, when you retrieve it, you need to parse it back into a HashMap object
                    val carMapType = object : TypeToken<HashMap<String, CarInfo>>() {}.type

                    // Parse the JSON string back into the HashMap
                    val retrievedCarsMap = Gson().fromJson<HashMap<String, CarInfo>>(readCarsMap, carMapType)

                    widget.setCarsMap(retrievedCarsMap)
                    // fetchOnUpdate is cleared so the following onUpdate draws from this cache until the
                    // next AUTO_UPDATE.
                    AppSettings.setFetchOnUpdate(false)
                    // A selection already made is kept, and only an empty id falls back to the
                    // first item. With no items firstId is "", so the id stays empty and
                    // updateFromCars then picks the first map key.
                    if (AppSettings.getSelectedCarId().isEmpty() && firstId != null) {
                        AppSettings.setSelectedCarId(firstId)
                    }
                    widget.updateFromCars(context, views)
                }
            }

        }
    }

    /**
     * Picks which key to draw and ends in exactly one updateViews call. Keys are unique, so at
     * most one can match, and the fallback runs only when none did.
     */
    @SuppressLint("LongLogTag")
    private fun updateFromCars(context: Context, remoteViews: RemoteViews) {
        var isDataAvailable = false

        // An empty map clears the selected id, and updateViews with "" then shows the no-car text.
        if (carsMap.isEmpty()) {
            AppSettings.setSelectedCarId("")
            Log.e(logTag, "TEST checkData updateContent empty")
            updateViews(context, "", remoteViews)
        } else {
            // The selected id, its quotes removed, must equal the key. On a match the id is narrowed
            // to the bare key, and the widget is updated.
            for (key in carsMap.keys) {
                val id = "" + key
                // Example: a stored id of 42 in quotes becomes 42, matches key 42, and is saved
                // back without quotes.
                if (AppSettings.getSelectedCarId().removeSurrounding("\"") == id) {
                    AppSettings.setSelectedCarId(id)
                    updateViews(
                        context, id,
                        remoteViews
                    )
                    isDataAvailable = true
                } else {

                    WidgetLogger.logError(
                        logTag,
                        "checkData not matching id's =" + AppSettings.getSelectedCarId()
                            .toString() + "   " + id
                    )
                }
            }

            // The fallback takes the first key in HashMap iteration order, which need not be the
            // order the cars arrived in.
            if (!isDataAvailable) {
                val keys: Set<String> = carsMap.keys
                val firstKeyString = keys.elementAt(0)
                AppSettings.setSelectedCarId(firstKeyString)
                updateViews(context, firstKeyString, remoteViews)
            }
        }
    }

    /**
     * Adds one chooser row whose click sends the car key back to onReceive as both the action
     * suffix and the id extra.
     */
    @SuppressLint("RemoteViewLayout", "LongLogTag")
    private fun addCarItem(
        context: Context,
        remoteViews: RemoteViews,
        carItemName: String?,
        value: String?
    ) {
        val itemView = RemoteViews(context.packageName, R.layout.layout_soc_choose_car_item)
        remoteViews.setViewVisibility(R.id.llContainerChoose, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.empty_view, View.GONE)

        itemView.setOnClickPendingIntent(
            R.id.rl_choose_car_item_parent,
            createWidgetIntent(context, "$value", carsMap)
        )
        itemView.setTextViewText(R.id.tv_car_name, carItemName)
        // The quotes are removed because the selected id may still be the quoted form set from
        // external_id.
        if (AppSettings.getSelectedCarId().removeSurrounding("\"") == "$value") {
            itemView.setViewVisibility(R.id.iv_check_select_car, View.VISIBLE)
        } else {
            itemView.setViewVisibility(R.id.iv_check_select_car, View.GONE)
        }

        remoteViews.addView(R.id.llContainerChoose, itemView)
    }

    /**
     * Adds the chooser heading, whose cross icon sends close_select_car so that onReceive hides
     * the list.
     */
    private fun addCarSelectHeading(context: Context, remoteViews: RemoteViews) {
        val headingView = RemoteViews(context.packageName, R.layout.layout_soc_choose_car)
        remoteViews.setViewVisibility(R.id.llContainerChooseHeading, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.empty_view, View.GONE)

        headingView.setOnClickPendingIntent(
            R.id.iv_cross_select_car,
            createWidgetIntent(context, "close_select_car", carsMap)
        )
        remoteViews.addView(R.id.llContainerChooseHeading, headingView)
    }

    private fun updateViews(
        context: Context,
        selectedId: String,
        contentRemoteViews: RemoteViews
    ) {

        // The charge and name fall back to the text null when the car or the field is missing; for
        // example, an id absent from carsMap shows null for both.
        var defaultSOC = "null"

        if (carsMap[selectedId]?.soc !== null) {
            defaultSOC = carsMap[selectedId]?.soc.toString()
        }


        var defaultCarName = "null"

        if (carsMap[selectedId]?.name !== null) {
            defaultCarName = carsMap[selectedId]?.name.toString()
        }

        // The label is looked up by chargingStatusCode; a code not present in ChargingStatusLabels
        // shows Unknown.
        var smart_pause_status = "Unknown"
        if (ChargingStatusLabels.getLabels().containsKey(carsMap[selectedId]?.chargingStatusCode)) {
            smart_pause_status =
                ChargingStatusLabels.getLabels()[carsMap[selectedId]?.chargingStatusCode].toString()
        }

        // The token is read again here, so the empty view is drawn on this path too if the token
        // is now empty.
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        val encryptedSharedPreferences = EncryptedSharedPreferences.create(
            // passing a file name to share a preferences
            "secret_shared_prefs",
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
        accessToken = encryptedSharedPreferences.getString("accessTokenBearer", "")



        if (accessToken?.isEmpty() == false) {
            // The no-car text needs both an empty id and an empty map, and updateFromCars passes
            // "" only when the map is empty.
            if (selectedId.isEmpty() && carsMap.isEmpty()) {
                contentRemoteViews.setViewVisibility(R.id.llContainer, View.GONE)
                contentRemoteViews.setViewVisibility(R.id.loading_view, View.GONE)
                contentRemoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE)
                contentRemoteViews.setTextViewText(
                    R.id.tvEmpty,
                    context.resources.getString(R.string.charge_status_no_car_widget_text)
                )

                // Set up the intent for the click event
                contentRemoteViews.setOnClickPendingIntent(
                    R.id.empty_view,
                    createOpenAppIntent(context)
                )
            } else {

                // When chooserShown is on, the car chooser list replaces the status view. The show and
                // close click actions turn it on and off.
                if (FeatureFlags.getChooserShown() == true) {

                    contentRemoteViews.setViewVisibility(R.id.header, View.GONE)
                    contentRemoteViews.setViewVisibility(R.id.llContainer, View.GONE)
                    contentRemoteViews.setViewVisibility(R.id.loading_view, View.GONE)

                    addCarSelectHeading(context, contentRemoteViews)
                    // One row per car in map order, each labelled with its name, or the text null
                    // when the name is missing.
                    for ((key, _) in carsMap) {
                        addCarItem(
                            context,
                            contentRemoteViews,
                            carsMap[key]?.name.toString(),
                            key
                        )

                    }
                } else {


                    // Hides any chooser left from an earlier draw and empties llContainer before
                    // the status view is added.
                    contentRemoteViews.setViewVisibility(R.id.llContainerChooseHeading, View.GONE)
                    contentRemoteViews.setViewVisibility(R.id.llContainerChoose, View.GONE)
                    contentRemoteViews.removeAllViews(R.id.llContainer)

                    // Set up the intent for the click event


                    var view = RemoteViews(
                        context.packageName,
                        R.layout.layout_charge_status_small_widget
                    )
                    contentRemoteViews.setViewVisibility(R.id.llContainer, View.VISIBLE)
                    contentRemoteViews.setViewVisibility(R.id.loading_view, View.GONE)
                    contentRemoteViews.setViewVisibility(R.id.empty_view, View.GONE)
                    view.setTextViewText(R.id.tv_percentage, defaultSOC)
                    view.setTextViewText(R.id.tv_car_name, defaultCarName)
                    view.setTextViewText(R.id.tv_smart_pause, smart_pause_status)


                    // Tapping the car name opens the chooser through show_select_car, while
                    // tapping the percentage opens the app.
                    view.setOnClickPendingIntent(
                        R.id.tv_car_name,
                        createWidgetIntent(context, "show_select_car", carsMap)
                    )
                    view.setOnClickPendingIntent(
                        R.id.tv_percentage,
                        createOpenAppIntent(context)
                    )
                    contentRemoteViews.addView(R.id.llContainer, view)
                   

                }

            }

        } else {
            contentRemoteViews.setViewVisibility(R.id.llContainer, View.GONE)
            contentRemoteViews.setViewVisibility(R.id.loading_view, View.GONE)
            contentRemoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE)
            contentRemoteViews.setTextViewText(
                R.id.tvEmpty,
                context.resources.getString(R.string.charge_status_empty_widget_text)
            )

            // Set up the intent for the click event
            contentRemoteViews.setOnClickPendingIntent(
                R.id.empty_view,
                createOpenAppIntent(context)
            )

        }

        // The views are pushed to every instance of this provider by ComponentName rather than to
        // one id, so all small widgets show the same car.
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.updateAppWidget(
            ComponentName(context, ChargeStatusAppWidgetSmall::class.java),
            contentRemoteViews
        )
        
    }


    /**
     * Builds a broadcast back to this provider; for example, key 42 gives the action
     * UPDATE_CLICK42 and the id extra 42.
     */
    private fun createWidgetIntent(
        context: Context,
        message: String?,
        cars: HashMap<String, CarInfo>
    ): PendingIntent {
        val intent = Intent(context, ChargeStatusAppWidgetSmall::class.java)
        intent.putExtra("id", message)
        intent.action = "$updateClickAction" + message
        // Every PendingIntent uses request code 0, so they differ only by action. A car's action
        // holds its carsMap key, so each car keeps its own PendingIntent.
        return PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    }


    /**
     * Opens the package's launcher activity with the action battery. With request code 0 and a
     * fixed action, every open-app PendingIntent matches the same one, and FLAG_UPDATE_CURRENT
     * refreshes it.
     */
    private fun createOpenAppIntent(context: Context): PendingIntent {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName);
        val className = launchIntent!!.component!!.className
        val intent = Intent()
        intent.setComponent(ComponentName(context.packageName, className))
        intent.setAction("battery")

        return PendingIntent.getActivity(
            context, 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
