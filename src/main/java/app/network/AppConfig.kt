package app.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's remote settings from the config server at [baseUrl].
 */
class AppConfig(baseUrl: String) {

    private val api = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AppConfigApi::class.java)

    /**
     * The ads provider key ("yandex", "admob" or "mytarget") for an ISO 3166-1 alpha-3 country.
     */
    suspend fun getAdsProvider(countryCode: String): String = api.fetchStoriesConfig(countryCode).adsProvider
}
