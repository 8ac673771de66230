/*
 * Checks LoadingScreenController, which tracks named holders and tells its owner only when the
 * combined loading state flips. Holders must be attached before they are used.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class LoadingScreenControllerTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list and a new
     * controller.
     */
    private val changes = mutableListOf<Boolean>()
    private val controller = LoadingScreenController(object : LoadingScreenController.LoadingScreenOwner {
        override fun onLoadingChanged(isLoading: Boolean) {
            changes += isLoading
        }
    })

    @Test
    fun loadingStaysOnWhileAnyHolderLoads() {
        controller.attachHolder("main")
        controller.attachHolder("feed")
        controller.setHolderLoading("main", true)
        controller.setHolderLoading("feed", true)
        // Main stops but feed is still loading, so the owner hears nothing new.
        controller.setHolderLoading("main", false)
        assertEquals(listOf(true), changes)
        // The last holder stops, and only now does the owner get false.
        controller.setHolderLoading("feed", false)
        assertEquals(listOf(true, false), changes)
    }

    @Test
    fun unknownHoldersAreRefused() {
        // Neither holder was attached in this test, so both calls throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { controller.detachHolder("feed") }
        assertThrows(IllegalStateException::class.java) { controller.setHolderLoading("feed", true) }
    }
}
