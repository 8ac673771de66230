package app.services

import android.content.Context
import app.ads.AdsManager
import app.network.AppConfig
import app.util.AnalyticsEvents
import app.util.CountryCodeProvider
import app.util.LoadingScreenController
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's shared services, created once with the application context in Application.onCreate.
 */
class AppServices private constructor(private val context: Context) {

    val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    private val analyticsEvents = AnalyticsEvents(analytics)

    private val adsManager = AdsManager()

    /** The config server's base URL is the setting app.config.url. */
    private val appConfig by lazy { AppConfig(System.getProperty("app.config.url", "https://example.com/")) }

    companion object {

        lateinit var instance: AppServices
            private set

        /**
         * The one loading controller: the main screen and the feed drive the same loading frame.
         */
        lateinit var loadingScreenHandler: LoadingScreenController
            private set

        @JvmStatic
        fun create(context: Context) {
            instance = AppServices(context.applicationContext)
        }

        fun getAdsManager() = instance.adsManager

        fun getAnalytics() = instance.analyticsEvents

        fun getAppConfig() = instance.appConfig

        fun createCountyCodeFetcher() = CountryCodeProvider(instance.context)

        fun createLoadingScreenController(callback: (Boolean) -> Unit) =
            LoadingScreenController(object : LoadingScreenController.LoadingScreenOwner {
                override fun onLoadingChanged(isLoading: Boolean) = callback(isLoading)
            }).also { loadingScreenHandler = it }
    }
}
