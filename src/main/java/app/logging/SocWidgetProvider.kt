/*
 * Drives a home-screen widget that shows one car's charge card or a list for choosing a car, built
 * from a map of cars cached as JSON in the "DATA" preferences. onUpdate reads the stored token and
 * selected car, draws a loading card, and then either fetches over the network through
 * ChargeStatusCallback or draws straight from the cache. Both paths end in renderCars, which
 * settles AppSettings.selectedCarId and hands off to renderCarStatus to push one layout to every
 * instance. Taps come back as broadcasts whose action starts with clickActionPrefix, and onReceive
 * turns them into changes to AppSettings.chooserShown or the stored selected car. State that has
 * to last between broadcasts is kept in AppSettings and preferences, while the cars field holds
 * only what the current instance has loaded.
 */
package app.logging

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.RemoteViews
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.chargestatus.data.ApiProvider
import app.chargestatus.data.AppSettings
import app.chargestatus.data.ChargeStatusService
import app.model.CarInfo
import app.model.ChargeStatusResponse
import app.widget2.AlarmScheduler
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.zalretor.R
import com.zalretor.reactNotifications.NotificationModule
import com.zalretor.ui.widgets.ChargeStatusAppWidgetSmall
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SocWidgetProvider : AppWidgetProvider() {
  /**
   * Keyed by the keys of the response's car map. It is filled from the "carsMap" preference in
   * onUpdate or by the network callback, and an empty map makes renderCars show the no-car
   * message.
   */
  var cars: HashMap<String, CarInfo> = HashMap()
  /**
   * Because the id is appended to this prefix to form each click action, PendingIntents that share
   * request code 0 still stay distinct per id. For example, the id "7" gives the action
   * "UPDATE_CLICK7".
   */
  private val clickActionPrefix = "UPDATE_CLICK"
  val logTag = "- SOC WIDGET"
  /**
   * For example, with keys "a" and "b" and a selected id of "\"b\"", the key "a" is logged and "b"
   * matches and is drawn. With a selected id of "x", both keys are logged and the fallback below
   * draws the first key.
   */
  private fun renderCars(context: Context, views: RemoteViews) {
    // With no cached cars the selected id is cleared, and renderCarStatus shows the no-car message.
    if (cars.isEmpty()) {
      AppSettings.selectedCarId = ""
      renderCarStatus(context, "", views)
    } else {
      // renderCarStatus pushes to every instance of this widget.
      cars.forEach {
        it.key.let {
          // The selected id can be the JSON-quoted one set in onUpdate or onReceive, so its quotes are
          // removed before it is compared with the key. A match then replaces it with the bare key.
          if (AppSettings.selectedCarId.removeSurrounding("\"") == it) {
            AppSettings.selectedCarId = it
            renderCarStatus(context, it, views)
          } else {
            // Every key that does not match is logged, so n cars produce at least n-1 of these
            // lines on each render.
            WidgetLogger.logError(
              logTag,
              "checkData " + "not matching id's = \n" + AppSettings.selectedCarId + "   \n" + it
            )
          }
        }
      }
      // A selected id that names no cached car falls back to the first one.
      if (!cars.containsKey(AppSettings.selectedCarId)) {
        // This branch only runs with a non-empty map, so first() always has a key. The order comes
        // from HashMap iteration, not from the order the cars arrived in.
        AppSettings.selectedCarId = cars.keys.first()
        renderCarStatus(context, AppSettings.selectedCarId, views)
      }
    }
  }


  /**
   * Each step is a safe call, so if createService returns null no request is made and the loading
   * card from onUpdate stays up. The request is asynchronous, so onUpdate pushes its loading
   * layout before the callback redraws.
   */
  private fun fetchChargeStatus(context: Context, authToken: String, views: RemoteViews) {
    val retrofit = ApiProvider.createService(authToken, context)
    val chargeStatusService = retrofit?.create(
      ChargeStatusService::class.java
    )
    val futureResponse: Call<ChargeStatusResponse>? =
      chargeStatusService?.getChargeStatus()
    futureResponse?.enqueue(ChargeStatusCallback(context, this, views))
  }

  /**
   * Holds the provider so that a response can replace provider.cars and call its private
   * renderCars.
   */
  private class ChargeStatusCallback(
    private val context: Context,
    private val provider: SocWidgetProvider,
    private val views: RemoteViews,
  ) :
    Callback<ChargeStatusResponse> {
    /**
     * Only logs the error. AppSettings.fetchOnUpdate is left unchanged, so while it is true the
     * next onUpdate tries the network again.
     */
    override fun onFailure(call: Call<ChargeStatusResponse>, t: Throwable) {
      WidgetLogger.logError(provider.logTag, "getChargeStatus " + "Something went wrong.>>> " + t.message)
    }

    override fun onResponse(
      call: Call<ChargeStatusResponse>?,
      response: Response<ChargeStatusResponse>
    ) {
      // Retrofit gives a null body for unsuccessful responses, so those change nothing.
      response.body()?.let {
        val carsInfo = it.items


        // targetCar is the first car's id, or "" when the list is null or empty. It is used only
        // when no car is selected yet.
        val targetCar: String? = if (carsInfo.isNullOrEmpty()) {
          ""
        } else {
          it.items?.get(0)?.externalId
        }
        // The response map is kept in WidgetLogger.cars and then written under "carsMap", the same
        // key onUpdate reads back on later updates.
        WidgetLogger.cars = it.cars as HashMap<String, CarInfo>
        val carsMapPrefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        val editor = carsMapPrefs.edit()
        val gson = GsonBuilder().create()
        val gsonString = gson.toJson(WidgetLogger.cars)
        editor.putString("carsMap", gsonString)
        editor.apply()
        // apply() updates the in-memory preferences at once, so this read returns the JSON just
        // written. An empty map serializes to "{}", which passes the check, gives an empty
        // provider.cars, and leads renderCars to the no-car message.
        val map = carsMapPrefs.getString("carsMap", "")
        if (map != null && map != "") {
          val type: Type = CarsMapTypeToken().type
          val carsMapList = Gson().fromJson<HashMap<String, CarInfo>>(map, type)
          provider.cars = carsMapList
          // Clearing fetchOnUpdate makes the next onUpdate draw from this cache instead of fetching
          // again.
          AppSettings.fetchOnUpdate = false
          //Do Update on Data
          if(AppSettings.selectedCarId.isEmpty()){
            // An empty targetCar leaves the selection empty. A targetCar that is not a key of the
            // map is later replaced by the first key in renderCars.
            targetCar?.let {
              AppSettings.selectedCarId = targetCar
            }
          }
          provider.renderCars(context, views)
        }

      }

    }

    /**
     * The subclass keeps the full generic type, so Gson builds CarInfo values instead of plain
     * maps.
     */
    private class CarsMapTypeToken : TypeToken<HashMap<String, CarInfo>>()
  }


  /**
   * Captures the same generic type as CarsMapTypeToken, for onUpdate's read of the cache.
   */
  private class StoredCarsTypeToken : TypeToken<HashMap<String, CarInfo>>()

  /**
   * Builds one row of the car list. Its click sends this provider a broadcast whose id is carId,
   * which matches neither chooser action, so onReceive treats it as picking a car.
   */
  @SuppressLint("RemoteViewLayout", "LongLogTag")
  private fun addCarItem(
    context: Context,
    views: RemoteViews,
    carName: String,
    carId: String
  ) {
    val carLayout = RemoteViews(context.packageName, R.layout.layout_soc_choose_car_item)
    views.setViewVisibility(R.id.llContainerChoose, VISIBLE)
    views.setViewVisibility(R.id.empty_view, GONE)
    carLayout.setOnClickPendingIntent(
      R.id.rl_choose_car_item_parent,
      this.buildBroadcastIntent(context, carId, cars)
    )
    carLayout.setTextViewText(R.id.tv_car_name, carName)
    /**
     * The check mark follows the same match as renderCars, so it also works with a quoted id.
     */
    if(AppSettings.selectedCarId.removeSurrounding("\"") == carId){
      carLayout.setViewVisibility(R.id.iv_check_select_car,VISIBLE)
    } else {
      carLayout.setViewVisibility(R.id.iv_check_select_car,GONE)
    }
    /**
     * Rows are appended in the order they are added, which is the order renderCarStatus walks the
     * cars map.
     */
    views.addView(R.id.llContainerChoose, carLayout)
  }

  /**
   * The close button sends the id "close_select_car", whose action equals onReceive's cancel
   * value, so a tap clears chooserShown.
   */
  private fun addCarChooserHeader(
    context: Context,
    views: RemoteViews
  ) {
    val carLayout = RemoteViews(context.packageName, R.layout.layout_soc_choose_car)
    views.setViewVisibility(R.id.llContainerChooseHeading, VISIBLE)
    views.setViewVisibility(R.id.empty_view, GONE)
    carLayout.setOnClickPendingIntent(
      R.id.iv_cross_select_car,
      this.buildBroadcastIntent(context, "close_select_car", cars)
    )
    views.addView(R.id.llContainerChooseHeading, carLayout)
  }

  @SuppressLint("LongLogTag")
  override fun onUpdate(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetIds: IntArray
  ) {
    try {
      // The token and both preference values are read once, before the loop, and shared by every
      // widget id.
      val prefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
      val data = prefs.getString("selectedCar", "")
      val encryptedPreferences = EncryptedSharedPreferences.create(
        "secret_shared_prefs",
        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
        context,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
      )
      accessToken = encryptedPreferences.getString("accessTokenBearer", "")

      val mapData = prefs.getString("carsMap", "")
      //update all widget in a loop
      for (appWidgetId in appWidgetIds) {
        val views = RemoteViews(
          context.packageName,
          R.layout.soc_app_widget
        )
        if (accessToken != null && accessToken!!.isNotEmpty()) {

          if (data != null && data != "") {
            val jsonObject = Gson().fromJson(data, JsonObject::class.java)
            // A JSON string value keeps its quotes under toString(), so a stored id of abc becomes
            // "\"abc\"". This is the quoted form that renderCars and addCarItem strip before
            // comparing.
            val carId = jsonObject.getAsJsonObject("car")["external_id"].toString()
            AppSettings.selectedCarId = carId

          }
          if (mapData != null && mapData != "") {
            val type: Type = StoredCarsTypeToken().type
            cars = Gson().fromJson<HashMap<String, CarInfo>>(mapData, type)
          }



          // addView appends, so the three containers are cleared first so that they hold only the
          // children added in this pass.
          views.removeAllViews(R.id.llContainer)
          views.removeAllViews(R.id.llContainerChoose)
          views.removeAllViews(R.id.llContainerChooseHeading)
          // Placeholder card shown under the loading view while data is pending. The same views
          // object later reaches renderCarStatus, which replaces this card.
          val carLayout = RemoteViews(context.packageName, R.layout.layout_soc)
          views.setViewVisibility(R.id.llContainer, GONE)
          views.setViewVisibility(R.id.loading_view, VISIBLE)
          views.setViewVisibility(R.id.empty_view, GONE)


          carLayout.setOnClickPendingIntent(
            R.id.tvTitle,
            this.buildBroadcastIntent(context, "show_select_car", cars)
          )
          carLayout.setOnClickPendingIntent(
            R.id.rlContainer,
            this.buildLaunchIntent(context, "12345")
          )
          views.addView(R.id.llContainer, carLayout)


          // fetchOnUpdate is true after onEnabled or AUTO_UPDATE, which triggers a network fetch.
          // Otherwise the cached map is drawn.
          if (AppSettings.fetchOnUpdate) {
            // One request is made for each widget id, and each response redraws every instance.
            fetchChargeStatus(context, accessToken!!, views)
          } else {
            renderCars(context, views)
          }
        } else {
          //UserLogin Not LoggedIn
          //EmptyLayout
          views.setViewVisibility(R.id.llContainer, GONE)
          views.setViewVisibility(R.id.loading_view, GONE)
          views.setViewVisibility(R.id.header, GONE)
          views.setViewVisibility(R.id.empty_view, VISIBLE)
          val emptyWidgetText = context.resources.getString(R.string.charge_status_empty_widget_text)
          views.setTextViewText(R.id.tvEmpty, emptyWidgetText)
          views.setOnClickPendingIntent(
            R.id.empty_view,
            buildLaunchIntent(context, "12345")
          )
        }
        // On the cache path renderCarStatus has already pushed these same views to every instance,
        // and this call pushes them again for this id.
        appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    } catch (e: Exception) {
      // The try covers the whole loop, so an exception, for example from malformed "selectedCar"
      // JSON, skips the ids not yet updated and they keep their previous content.
      WidgetLogger.logError(logTag, "Exception :" + e)
    }
  }


  private fun buildLaunchIntent(
    context: Context,
    carId: String?
  ): PendingIntent {
    val pm = context.packageManager
    val launchIntent = pm.getLaunchIntentForPackage(context.packageName)
    val component = launchIntent!!.component
    val clsName = component!!.className
    val intent = Intent()
    intent.component = ComponentName(context.packageName, clsName)
    val builder = Uri.Builder()
    builder.scheme("ZalreTorSOCWidget")
      .appendQueryParameter("car_id", carId)
    val uriReplaced = builder.build().toString()
      .replace("?", "//")
    intent.putExtra("query", uriReplaced)
    intent.putExtra("selected_car_id", carId)
    intent.action = "car_id"
    // Every launch PendingIntent uses request code 0 and the action "car_id", so Android treats
    // them as one, and FLAG_UPDATE_CURRENT gives them all the extras of the latest build.
    return PendingIntent.getActivity(
      context, 0,
      intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  private fun buildBroadcastIntent(
    context: Context,
    carId: String,
    carsMapData: HashMap<String, CarInfo>,
  ): PendingIntent {
    // An explicit intent sent back to this provider. It carries the cars field as a Serializable
    // extra, which onReceive reads when the app is not running.
    val intent = Intent(context, SocWidgetProvider::class.java).apply {
      // Add custom data to the Intent
      putExtra("id", carId)
      putExtra("carsMapData", cars)
    }
    intent.action = clickActionPrefix + carId
    return PendingIntent.getBroadcast(
      context,
      0,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * Chooses one of four layouts in this order: logged out, no car at all, the car list when
   * chooserShown is set, or the single car card. It ends by pushing the result to every instance.
   */
  private fun renderCarStatus(
    context: Context,
    id: String,
    views: RemoteViews,
  ) {

    val prefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
    val keyHelper = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
    val encryptedPreferences = EncryptedSharedPreferences.create(
      "secret_shared_prefs",
      keyHelper,
      context,
      EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
    // Whether the user is logged in is decided by this fresh read, including when this method is
    // reached from the network callback.
    accessToken = encryptedPreferences.getString("accessTokenBearer", "")

    if (accessToken != null && accessToken!!.isNotEmpty()) {
      // renderCars only passes "" when the map is empty, so this branch is the no-car case.
      if (id.isEmpty() && cars.isEmpty()) {
        views.setViewVisibility(R.id.llContainer, View.GONE)
        views.setViewVisibility(R.id.loading_view, View.GONE)
        views.setViewVisibility(R.id.empty_view, View.VISIBLE)
        val emptyWidgetText = context.resources.getString(R.string.charge_status_no_car_widget_text)
        views.setTextViewText(R.id.tvEmpty, emptyWidgetText)
        views.setOnClickPendingIntent(
          R.id.empty_view,
          buildLaunchIntent(context, "12345")
        )
      } else if (AppSettings.chooserShown) {
        //choose Car
        views.setViewVisibility(R.id.header, GONE)
        views.setViewVisibility(R.id.llContainer, GONE)
        views.setViewVisibility(R.id.loading_view, GONE)
        addCarChooserHeader(context, views)
        // Each row's click id is the car's id field rather than the map key.
        cars.forEach { (key, _) ->
          cars[key]?.id.let { carId ->
            cars[key]?.name.let { carName ->
              addCarItem(context, views, "$carName", "$carId")
            }
          }
        }
      } else {
        views.setViewVisibility(R.id.llContainerChooseHeading, GONE)
        views.setViewVisibility(R.id.llContainerChoose, GONE)
        // Removes the placeholder card that onUpdate added to this same views object, so only one
        // card is shown.
        views.removeAllViews(R.id.llContainer)
        val carLayout = RemoteViews(context.packageName, R.layout.layout_soc)
        views.setViewVisibility(R.id.header, VISIBLE)
        views.setViewVisibility(R.id.llContainer, VISIBLE)
        views.setViewVisibility(R.id.loading_view, GONE)
        views.setViewVisibility(R.id.empty_view, GONE)
        cars[id]?.name.let { title ->

          (title + "%").let {

            cars[id]?.id.let { imageId ->
              cars[id]?.name.let { plugged ->
                carLayout.setOnClickPendingIntent(
                  R.id.tvTitle,
                  this.buildBroadcastIntent(context, "show_select_car", cars)
                )
                // The title opens the car list through "show_select_car", and the card body opens
                // the app with this car's id.
                carLayout.setOnClickPendingIntent(
                  R.id.rlContainer,
                  this.buildLaunchIntent(context, cars[id]?.id)
                )
                carLayout.setTextViewText(R.id.tvTitle, "$imageId")
                carLayout.setTextViewText(R.id.tvPercentage, it)
                carLayout.setTextViewText(R.id.tvChargingAt, "")
                cars[id]?.label.let { detailText ->
                  carLayout.setViewVisibility(
                    R.id.tvTime,
                    GONE
                  )

                  carLayout.setViewVisibility(
                    R.id.readyAtTimeTV,
                    GONE
                  )
                  carLayout.setViewVisibility(
                    R.id.readyAtTimeTVSubHeading,
                    GONE
                  )
                  carLayout.setViewVisibility(R.id.divider, GONE)

                  // tvChargingAt is hidden only when the label is null or empty. Otherwise it
                  // stays visible with the empty text set above.
                  if (detailText.isNullOrEmpty())
                    carLayout.setViewVisibility(
                      R.id.tvChargingAt,
                      GONE
                    )

                }
                carLayout.setTextViewText(R.id.tvPlugged, "$plugged")
                views.addView(R.id.llContainer, carLayout)
              }
            }
          }
        }
      }
    } else {
      //UserLogin Not LoggedIn
      //EmptyLayout

      views.setViewVisibility(R.id.llContainer, View.GONE)
      views.setViewVisibility(R.id.loading_view, View.GONE)
      views.setViewVisibility(R.id.empty_view, View.VISIBLE)
      val emptyWidgetText = context.resources.getString(R.string.charge_status_empty_widget_text)
      views.setTextViewText(R.id.tvEmpty, emptyWidgetText)
      views.setOnClickPendingIntent(R.id.empty_view, buildLaunchIntent(context, "12345"))
    }


    val componentName = ComponentName(context, SocWidgetProvider::class.java)
    // Updates by component, so every placed instance of this widget gets these views, not just one
    // id.
    AppWidgetManager.getInstance(context).updateAppWidget(componentName, views)
  }

  override fun onDisabled(context: Context) {
    val thisAppWidget = ComponentName(context.packageName, SocWidgetProvider::class.java.name)
    val appWidgetManager = AppWidgetManager.getInstance(context)
    val ids = appWidgetManager.getAppWidgetIds(thisAppWidget)

    // Periodic updates scheduled in onEnabled are cancelled only when the host reports no widget
    // ids left.
    if (ids.isEmpty()) {
      val alarmScheduler = AlarmScheduler(context.applicationContext)
      alarmScheduler.cancelUpdates(SocWidgetProvider::class.java)
    }
  }

  override fun onEnabled(context: Context) {
    // Set so that the first onUpdate after the first widget is placed fetches from the network
    // instead of the cache.
    AppSettings.fetchOnUpdate = true
    val alarmScheduler = AlarmScheduler(context.applicationContext)
    alarmScheduler.scheduleUpdates(SocWidgetProvider::class.java)
  }

  private fun sendUpdateBroadcast(context: Context, cls: Class<*>) {
    val updateIntent = Intent(context, cls)
    // AppWidgetProvider routes this standard action to onUpdate for the listed ids, so with no
    // placed widgets nothing is redrawn.
    updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    val mgr = AppWidgetManager.getInstance(context)
    updateIntent.putExtra(
      AppWidgetManager.EXTRA_APPWIDGET_IDS,
      mgr.getAppWidgetIds(ComponentName(context.applicationContext, cls))
    )
    context.applicationContext.sendBroadcast(updateIntent)
  }

  override fun onReceive(context: Context, intent: Intent) {
    // Called first so that standard widget actions reach onUpdate, onEnabled and onDisabled before
    // the custom handling below.
    super.onReceive(context, intent)
    WidgetLogger.logError(logTag, "onReceive " + intent.action + "")
    // Only present on the click broadcasts built by buildBroadcastIntent.
    val id = intent.getStringExtra("id")
    val cancel = clickActionPrefix + "close_select_car"
    val show = clickActionPrefix + "show_select_car"

    if (intent.action.equals("AUTO_UPDATE")) {
      AppSettings.fetchOnUpdate = true
      val mgr = AppWidgetManager.getInstance(context)
      val thisWidget = ComponentName(context.packageName, SocWidgetProvider::class.java.name)
      val appWidgetIds = mgr.getAppWidgetIds(thisWidget)
      if (appWidgetIds != null && appWidgetIds.isNotEmpty()) {
        val manager = AppWidgetManager.getInstance(context)
        // Calls onUpdate directly instead of sending a broadcast. With fetchOnUpdate now true,
        // this starts a network fetch.
        this.onUpdate(context, manager, appWidgetIds)
      }
    }
    if (cancel == intent.action) {
      // Close button of the car chooser clicked
      AppSettings.chooserShown = false
    } else if (show == intent.action) {
      // Title clicked: show the car chooser
      AppSettings.chooserShown = true
    } else {
      // tap on Item
      if (id != null) {
        WidgetLogger.logError(logTag, "onReceive $id")
        AppSettings.chooserShown = false
        try {
          // App is running: notify the JS side about the selected car
          if (NotificationModule.reactContext != null) {
            // This path stores nothing and sends no update broadcast. It only resets chooserShown
            // and tells the app which car was picked.
            val map = Arguments.createMap()
            map.putString("id", "carUpdated")
            map.putString("selected_car_id", id)
            NotificationModule.reactContext.getJSModule(
              DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
            )
              .emit("ActivityWidgetEvent", map)
          } else {
            //the app is not running
            val serializableExtra = intent.getSerializableExtra("carsMapData")
            if (serializableExtra != null) {
              val carsMapDataUpdated =
                serializableExtra as HashMap<String, CarInfo>
              val prefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
              val editor = prefs.edit()
              val gson = GsonBuilder()
                .create()
              val data = carsMapDataUpdated[id]
              val json = gson.toJson(data)
              // Saved under the key that onUpdate reads to restore the selection on every later
              // update.
              editor.putString("selectedCar", json)
              editor.apply()
              val selectedCar = prefs.getString("selectedCar", "")
              if (selectedCar != null && selectedCar != "") {
                val gson = Gson()
                val jsonObject = gson.fromJson(selectedCar, JsonObject::class.java)
                val carId = jsonObject.getAsJsonObject("car")["external_id"].toString()
                // Keeps the quoted form, which renderCars matches once its quotes are removed.
                AppSettings.selectedCarId = carId
                // update system widget wait for the get api to be success
                sendUpdateBroadcast(context, SocWidgetProvider::class.java)
                // The ChargeStatusAppWidgetSmall provider gets its own update broadcast as well.
                sendUpdateBroadcast(context, ChargeStatusAppWidgetSmall::class.java)
              }
            }
            // The update broadcasts are delivered after this method returns, so they see
            // fetchOnUpdate false and draw from the cached map.
            AppSettings.fetchOnUpdate = false
          }
        } catch (ex: Exception) {
          WidgetLogger.logError(logTag, "onReceive " + ex.message)
        }
      }
      // Every action except the two chooser actions returns here, whether or not it carried an id.
      return
    }
    AppSettings.fetchOnUpdate = false
    // Only opening or closing the car list gets here. The update then draws from the cache using
    // the new chooserShown value.
    sendUpdateBroadcast(context, SocWidgetProvider::class.java)
    return
  }

  /**
   * Read from the encrypted "accessTokenBearer" entry, where an empty value means the user is
   * logged out.
   */
  private var accessToken: String? = ""
}
