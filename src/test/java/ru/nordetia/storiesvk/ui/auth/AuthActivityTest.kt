/*
 * Checks AuthActivity against the stub server: a first start signs in through its WebView and
 * opens the main screen, and a stored token skips sign-in.
 */
package ru.nordetia.storiesvk.ui.auth

import android.view.ViewGroup
import android.webkit.WebView
import app.common.Preferences
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.nordetia.storiesvk.MainActivity
import testsupport.stubServerUrl
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startStub() {
        // Sets up the stub server before each test.
        stubServerUrl()
    }

    @Test
    fun firstStartSignsInAndOpensTheMainScreen() {
        // Started with the launcher intent, as on a first start.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(AuthActivity::class.java, launch).setup().get()
        // The WebView is the only child of the activity's content view.
        val webView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        val signInPage = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        // Redirects are not followed, so the sign-in page's Location header can be read.
        signInPage.instanceFollowRedirects = false

        // Hands that redirect target to the WebView client, which takes it over instead of loading
        // it.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, signInPage.getHeaderField("Location")))

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The token and user id from the redirect are saved in Preferences.
        assertEquals("token-ivan", Preferences.getString(app, "user_token", ""))
        assertEquals("1", Preferences.getUserId(app))
        assertEquals("sign_in", FirebaseAnalytics.getInstance(app).loggedEvents.last().name)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSavedTokenOpensTheMainScreenAtOnce() {
        // With a token already stored, the activity forwards to the main screen and finishes
        // without signing in.
        Preferences.putString(app, "user_token", "token-ivan")
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
