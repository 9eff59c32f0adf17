/*
 * Gson model for the price list; it stays an empty list when the JSON omits prices.
 */
package app.chargestatus.data

/**
 * Electricity prices, one item per hour.
 */
class PricesResponse {
    var prices: List<PriceItem> = ArrayList()
}
