/*
 * Gson model holding the same cars twice; either field is null when its key is absent.
 */
package app.model

/**
 * The cars as a list and keyed by their id. cars is declared HashMap so that Gson builds one.
 */
class ChargeStatusResponse {
    var items: List<CarInfo>? = null
    var cars: HashMap<String, CarInfo>? = null
}
