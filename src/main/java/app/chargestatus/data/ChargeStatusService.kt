/*
 * Retrofit interface for the back end: each method builds an unexecuted Call whose path resolves
 * against ApiProvider's base URL. The zone and dsoId arguments are sent as query parameters.
 */
package app.chargestatus.data

import app.model.ChargeStatusResponse
import model.ChargePlanPage
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The back end's calls that the widgets make.
 */
interface ChargeStatusService {
    @GET("prices")
    fun getPrices(@Query("zone") zone: String): Call<PricesResponse>

    @GET("prices/tariff")
    fun getPricesWithTariff(@Query("zone") zone: String, @Query("dsoId") dsoId: String): Call<PricesResponse>

    @GET("charge-plan")
    fun getChargePlanPage(): Call<ChargePlanPage>

    @GET("charge-status")
    fun getChargeStatus(): Call<ChargeStatusResponse>

    /**
     * Decodes into prices.PricesResponse, which holds PriceRecord records, not into this package's
     * PricesResponse of PriceItem.
     */
    @GET("electricity-prices")
    fun getElectricityPrices(@Query("zone") zone: String): Call<prices.PricesResponse>

    @GET("electricity-prices/tariff")
    fun getElectricityPricesWithTariff(
        @Query("zone") zone: String,
        @Query("dsoId") dsoId: String
    ): Call<prices.PricesResponse>
}
