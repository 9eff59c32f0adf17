/*
 * Gson model of one price hour; the initialized properties give the class a no-argument
 * constructor, so fields absent from the JSON keep these defaults.
 */
package app.chargestatus.data

/**
 * One hour's price. startTime and endTime are UTC times in "yyyy-MM-dd'T'HH:mm:ss" form; tariff
 * and priceWithTariff are 0 unless the prices were asked for with a DSO.
 */
class PriceItem {
    var startTime: String = ""
    var endTime: String = ""
    var price: Double = 0.0
    var tariff: Double = 0.0
    var priceWithTariff: Double = 0.0
    var area: String? = null
    var currency: String? = null
    var unit: String? = null
}
