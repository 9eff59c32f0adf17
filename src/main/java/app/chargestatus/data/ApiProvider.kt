/*
 * Builds a Retrofit instance for the back end that decodes JSON bodies with Gson and runs its
 * callbacks through the main-thread Handler. The OkHttp interceptor rebuilds every outgoing
 * request with a bearer Authorization header, replacing any such header already set. One client
 * therefore carries one token, so a new token needs a new call to createService. Retrofit rejects
 * a base URL that does not end in a slash, so the api_base_url string must end with one.
 */
package app.chargestatus.data

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zalretor.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client of the back end, whose address is the api_base_url setting.
 */
object ApiProvider {
    fun createService(token: String, context: Context): Retrofit? {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("Authorization", "Bearer $token")
                        .build()
                )
            }
            .build()
        // Callbacks run on the main thread, as Retrofit runs them on a device.
        val mainHandler = Handler(Looper.getMainLooper())
        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { mainHandler.post(it) }
            .build()
    }
}
