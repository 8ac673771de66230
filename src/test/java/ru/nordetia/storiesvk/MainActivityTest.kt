/*
 * Starts the main activity under Robolectric against the signed-in test session and checks what it
 * loads and shows. That covers the ads provider and country recorded in analytics, the user, the
 * stories feed, the tabs and the rate prompt. It also checks the reaction to no network, to a
 * failed or empty user load, and to a denied permission, and that recreation keeps its data. Each
 * test signs in first and turns the network back on afterwards, so a test that turns it off cannot
 * affect the next one.
 */
package ru.nordetia.storiesvk

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.common.Preferences
import app.common.SessionStore
import com.google.android.material.tabs.TabLayout
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.my.target.ads.MyTargetView
import com.yandex.mobile.ads.banner.BannerAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.nordetia.storiesvk.ui.auth.AuthActivity
import session.UserStore
import testsupport.idleUntil
import testsupport.setNetwork
import testsupport.signIn
import java.net.ServerSocket
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val analytics = FirebaseAnalytics.getInstance(app)

    @Before
    fun startSignedIn() = signIn()

    @After
    fun restoreNetwork() = setNetwork(true)

    private fun simCountry(iso: String) = shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso(iso)

    private fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun MainActivity.loadingFrame() = findViewById<View>(R.id.loading_frame)

    private fun MainActivity.banner() = findViewById<FrameLayout>(R.id.adBanner).getChildAt(0)

    private fun MainActivity.awaitData() {
        idleUntil("main screen data") { SessionStore.stories.value != null && loadingFrame().visibility == View.GONE }
    }

    @Test
    fun mainScreenLoadsTheCountrysAdsProviderTheUserAndTheStories() {
        simCountry("us")
        // Only create runs here, so the loading frame can be checked before the rest of the
        // lifecycle.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        assertEquals(View.VISIBLE, activity.loadingFrame().visibility)
        controller.start().postCreate(null).resume().visible()
        activity.awaitData()
        // A SIM in the US leads to the admob provider and an AdView banner.
        assertEquals("admob" to "USA", analytics.userProperties["ads_provider"] to analytics.userProperties["country_code"])
        assertTrue(activity.banner() is AdView)
        assertEquals("Иван", UserStore.user!!.name)
        // The feed lists its owners in this order.
        assertEquals(listOf(2L, 6L, 3L, 4L, -10L, -11L), SessionStore.stories.value!!.map { it.ownerObject.ownerId })
    }

    @Test
    fun withoutTheConfigServerTheProviderIsYandexForRussia() {
        val configUrl = System.getProperty("app.config.url")
        // Binds a free port and closes it at once, so the config URL points at a port with nothing
        // listening and the config load fails.
        System.setProperty("app.config.url", "http://localhost:${ServerSocket(0).use { it.localPort }}/")
        try {
            val activity = launch().get()
            activity.awaitData()
            // With no config answer and no SIM country set, the provider is yandex and the
            // recorded country is RUS.
            assertEquals("yandex" to "RUS", analytics.userProperties["ads_provider"] to analytics.userProperties["country_code"])
            assertTrue(activity.banner() is BannerAdView)
        } finally {
            System.setProperty("app.config.url", configUrl)
        }
    }

    @Test
    fun profileTabShowsTheUserAndTheFriendsTabTheFeed() {
        val activity = launch().get()
        val tabs = activity.findViewById<TabLayout>(R.id.bottomTabs)
        val profile = activity.supportFragmentManager.findFragmentByTag("ProfileFragment")!!
        val friends = activity.supportFragmentManager.findFragmentByTag("FriendsFragment")!!
        // The second tab, the profile, is selected when the screen opens.
        assertEquals(1, tabs.selectedTabPosition)
        assertTrue(profile.isVisible && !friends.isVisible)
        idleUntil("profile") {
            profile.requireView().findViewById<TextView>(R.id.profileName).text.toString() == "Иван" &&
                profile.requireView().findViewById<ImageView>(R.id.profileAvatar).drawable != null
        }

        tabs.getTabAt(0)!!.select()
        idleUntil("friends tab") { friends.isVisible && !profile.isVisible }
        tabs.getTabAt(1)!!.select()
        idleUntil("profile tab") { profile.isVisible && !friends.isVisible }
    }

    @Test
    fun ratePromptOpensTheStoreOrTheFeedbackLinkThenNeverShowsAgain() {
        for ((button, link, thanks) in listOf(
            Triple(R.id.rateYesButton, R.string.rate_store_link, R.string.rate_thanks),
            Triple(R.id.rateNoButton, R.string.feedback_link, R.string.feedback_thanks),
        )) {
            // Each iteration clears the stored preferences and signs in again, so the rate counter
            // starts over.
            app.getSharedPreferences("preferences", 0).edit().clear().commit()
            signIn("token-ivan")
            val controller = launch()
            val activity = controller.get()
            val prompt = activity.findViewById<View>(R.id.appRateContainer)
            // The resume in launch is the first check, and this pause and resume is the second, so
            // the prompt stays hidden until the next one.
            controller.pause().resume()
            assertEquals(View.GONE, prompt.visibility)
            controller.pause().resume()
            assertEquals(View.VISIBLE, prompt.visibility)

            activity.findViewById<Button>(button).performClick()
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to activity.getString(link), opened.action to opened.dataString)
            assertEquals(activity.getString(thanks), ShadowToast.getTextOfLatestToast())
            // Answering hides the prompt, and later resumes do not show it again.
            assertEquals(View.GONE, prompt.visibility)
            controller.pause().resume()
            assertEquals(View.GONE, prompt.visibility)
            // Ends this activity before the next iteration launches another.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun noConnectionGivesASnackbarWhoseRetryLoadsAgain() {
        setNetwork(false)
        val activity = launch().get()
        idleUntil("snackbar") { activity.findViewById<TextView>(MaterialR.id.snackbar_text) != null }
        assertEquals("Отсутствует интернет-соединение", activity.findViewById<TextView>(MaterialR.id.snackbar_text).text.toString())
        // Without a connection no stories were stored.
        assertEquals(null, SessionStore.stories.value)

        setNetwork(true)
        // The snackbar's retry action reloads once the network is back.
        activity.findViewById<Button>(MaterialR.id.snackbar_action).performClick()
        activity.awaitData()
    }

    @Test
    fun authorizationErrorDialogLogsOut() {
        signIn("expired-token")
        val activity = launch().get()
        val message = activity.getString(R.string.user_authorization_failed)
        val errorDialog = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().find { shadowOf(it).message == message } }
        idleUntil("error dialog") { errorDialog() != null }
        val dialog = errorDialog()!!

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("logout and the end of the load") { activity.isFinishing && activity.loadingFrame().visibility == View.GONE }
        // The default "x" is not returned, so the token is stored as an empty string rather than
        // removed.
        assertEquals("", Preferences.getString(app, "user_token", "x"))
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun anEmptyUserListLogsOut() {
        // This token yields an empty user list, which logs out without any dialog.
        signIn("token-deleted")
        val activity = launch().get()
        idleUntil("logout and the end of the load") { activity.isFinishing && activity.loadingFrame().visibility == View.GONE }
        assertEquals("", Preferences.getString(app, "user_token", "x"))
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDeniedPermissionShowsItsToast() {
        val activity = launch().get()
        // Passes a denied result straight to the activity for request code 100.
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRecreatedActivityKeepsItsAdsProviderAndData() {
        simCountry("us")
        val controller = launch()
        controller.get().awaitData()
        val stories = SessionStore.stories.value
        // The SIM country changes before recreation, yet the recreated activity keeps the admob
        // banner.
        simCountry("de")

        controller.recreate()
        val recreated = controller.get()
        // The recreated activity does not show the loading frame again.
        assertEquals(View.GONE, recreated.loadingFrame().visibility)
        idleUntil("banner") { recreated.banner() != null }
        assertTrue(recreated.banner() is AdView)
        assertFalse(recreated.banner() is MyTargetView)
        // The same list instance as before, so the feed was not reloaded.
        assertSame(stories, SessionStore.stories.value)
    }
}
