/*
 * Holds a car map shared with the widget and logs widget messages at error level.
 */
package app.logging

import android.util.Log
import app.model.CarInfo

object WidgetLogger {
  var cars: HashMap<String, CarInfo> = HashMap()

  fun logError(className: String, msg: String) {
    Log.e("ANDROID WIDGET TAG ", "$className :::$msg")
  }
}
