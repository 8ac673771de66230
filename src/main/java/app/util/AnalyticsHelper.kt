/*
 * Sends Firebase Analytics screen-view events and sets the ads_provider and country_code user
 * properties, all through the shared AppServices analytics instance.
 */
package app.util

import app.services.AppServices
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

abstract class AnalyticsHelper {
	
	companion object {
		
		/**
		 * Read from AppServices.instance on each access instead of being cached in a field.
		 */
		private val analytics: FirebaseAnalytics get() = AppServices.instance.analytics
		
		@JvmStatic
		fun trackScreenView(screenName: String) {
			analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to screenName))
		}
		
		fun setAdProperties(adsProvider: String, countryCode: String?) {
			analytics.setUserProperty("ads_provider", adsProvider)
			analytics.setUserProperty("country_code", countryCode)
		}
	}
}
