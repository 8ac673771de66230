/*
 * Checks that CountryCodeProvider returns a three-letter country code, taken from the SIM first,
 * then from the network, and from the locale when there is no telephony service. It also checks
 * the rate prompt's counter in Preferences.
 */
package app.util

import android.content.Context
import android.content.ContextWrapper
import android.telephony.TelephonyManager
import app.common.Preferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CountryCodeProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))

    @Test
    fun simCountryComesFirstThenTheNetworkCountry() {
        // Two-letter ISO codes go in and three-letter codes come out: "us" becomes "USA".
        telephony.setSimCountryIso("us")
        telephony.setNetworkCountryIso("de")
        assertEquals("USA", CountryCodeProvider(app).getCountryCode())
        // An empty SIM country falls through to the network's "de", which becomes "DEU".
        telephony.setSimCountryIso("")
        assertEquals("DEU", CountryCodeProvider(app).getCountryCode())
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    fun withoutTelephonyTheLocaleCountryIsUsed() {
        // Returns null only for the telephony service, so the provider must fall back to the
        // locale set by the fr-rFR qualifier.
        val noTelephony = object : ContextWrapper(app) {
            override fun getSystemService(name: String): Any? =
                if (name == Context.TELEPHONY_SERVICE) null else super.getSystemService(name)
        }
        assertEquals("FRA", CountryCodeProvider(noTelephony).getCountryCode())
    }

    @Test
    fun ratePromptIsAllowedFromTheThirdCheck() {
        // Robolectric gives each test a fresh application, so the count starts at zero; the first
        // two checks say no, and the third and every later one say yes.
        assertEquals(listOf(false, false, true, true), List(4) { Preferences.shouldAskForRate(app) })
    }
}
