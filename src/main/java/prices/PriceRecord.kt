/*
 * Gson model of one hour with day and night tariffs; fields absent from the JSON keep these
 * defaults.
 */
package prices

/**
 * One hour's price. start and end are UTC times in "yyyy-MM-dd'T'HH:mm:ss" form.
 */
class PriceRecord {
    var start: String = ""
    var end: String = ""
    var price: Double = 0.0
    var tariffDay: Double = 0.0
    var tariffNight: Double = 0.0
    var source: String? = null
    var unit: String? = null
    var region: String? = null
}
