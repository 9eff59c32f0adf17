/*
 * Gson model of hourly PriceRecords; stays an empty mutable list when the JSON omits records.
 */
package prices

/**
 * Electricity prices as records, one per hour.
 */
class PricesResponse {
    var records: MutableList<PriceRecord> = ArrayList()
}
