/*
 * Checks the ads provider lookup by country against a stub server, and checks that it fails
 * against a closed port.
 */
package app.network

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import testsupport.stubServerUrl
import java.io.IOException
import java.net.ServerSocket

class AppConfigTest {

    @Test
    fun adsProviderIsChosenPerCountry() = runBlocking {
        val config = AppConfig(stubServerUrl())
        assertEquals("admob", config.getAdsProvider("USA"))
        assertEquals("mytarget", config.getAdsProvider("DEU"))
    }

    @Test
    fun failsWhenTheServerDoesNotAnswer() {
        // Binding port 0 gets a free port, and closing it leaves nothing listening, so the request
        // fails with an IOException.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertThrows(IOException::class.java) {
            runBlocking { AppConfig("http://localhost:$closedPort/").getAdsProvider("RUS") }
        }
    }
}
