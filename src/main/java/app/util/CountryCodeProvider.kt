package app.util

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * Provides device country code.
 */
class CountryCodeProvider(private val context: Context) {

    /**
     * Returns device's country code that particular to the *ISO 3166-1 alpha-3* system.
     *
     * @return country ISO code **OR** `null` if error occurs
     */
    fun getCountryCode(): String? {
        try {
            // Without a telephony service or a two-letter country from it, the code falls back to
            // the configured locale below.
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            if (manager != null) {
                val simCountry = manager.simCountryIso.orEmpty()
                // The SIM country is preferred; the network country is consulted only on phones
                // that are not CDMA.
                val countryCode = if (simCountry.length == 2) { // SIM country code is available
                    simCountry
                } else if (manager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) { // phone is not cdma
                    manager.networkCountryIso.orEmpty()
                } else {
                    ""
                }
                // Only a value of exactly two letters is used; any other falls back to the locale.
                // Example: "us" gives "USA".
                if (countryCode.length == 2) {
                    return Locale("", countryCode).isO3Country
                }
            }

            val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.resources.configuration.locales[0]
            } else {
                context.resources.configuration.locale
            }

            // isO3Country throws MissingResourceException for codes with no three-letter form; the
            // catch turns that into null.
            return locale.isO3Country
        } catch (e: Exception) {
            return null
        }
    }
}
