/*
 * Gson model for one car, whose nullable properties stay null when their keys are absent. Both
 * classes must remain Serializable, or writing them into Intent extras throws
 * NotSerializableException.
 */
package app.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One car of the charge status response. The widgets pass maps of these in Intent extras, so it
 * and its car are Serializable.
 */
class CarInfo : Serializable {
    var id: String? = null
    var name: String? = null
    var label: String? = null
    var soc: Int? = null
    var chargingStatusCode: Int? = null
    var externalId: String? = null
    var car: Car? = null

    /**
     * Stored with the rest of the car under "selectedCar"; the widgets read car.external_id back.
     */
    class Car : Serializable {
        /**
         * Reads JSON key external_id; the outer externalId has no annotation and reads key
         * externalId.
         */
        @SerializedName("external_id")
        var externalId: String? = null
    }
}
