package ru.nordetia.storiesvk.ui.auth

import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import app.common.Preferences
import app.services.AppServices
import app.util.UserSessionStore
import ru.nordetia.storiesvk.MainActivity
import ru.nordetia.storiesvk.R

/**
 * The launcher and sign-in screen. With a saved token the main screen opens at once; otherwise the
 * sign-in page (OAuth implicit flow) shows, and its redirect carries the token and the user id.
 */
class AuthActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Preferences.getString(this, "user_token", "").isNotEmpty()) {
            openMainScreen()
            return
        }
        val webView = WebView(this)
        setContentView(webView)
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Still called for every redirect")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = onRedirect(url)
        }
        webView.loadUrl(signInUrl())
    }

    /** The sign-in URL is the setting vk.sign_in.url. */
    private fun signInUrl(): String =
        Uri.parse(System.getProperty("vk.sign_in.url", "https://oauth.vk.com/authorize")).buildUpon()
            .appendQueryParameter("client_id", getString(R.string.vk_client_id))
            .appendQueryParameter("display", "mobile")
            .appendQueryParameter("redirect_uri", REDIRECT_URI)
            .appendQueryParameter("scope", "friends,stories")
            .appendQueryParameter("response_type", "token")
            .appendQueryParameter("v", "5.131")
            .build().toString()

    /** Takes the redirect to [REDIRECT_URI] when it carries the token and the user id. */
    private fun onRedirect(url: String): Boolean {
        if (!url.startsWith(REDIRECT_URI)) return false
        val answer = Uri.parse("?" + Uri.parse(url).encodedFragment)
        val token = answer.getQueryParameter("access_token") ?: return false
        val userId = answer.getQueryParameter("user_id") ?: return false
        UserSessionStore(this).saveUserCredentials(userId, token)
        AppServices.getAnalytics().logSignIn("vk_oauth")
        openMainScreen()
        return true
    }

    private fun openMainScreen() {
        startActivity(MainActivity.createIntent(this))
        finish()
    }

    private companion object {
        const val REDIRECT_URI = "https://oauth.vk.com/blank.html"
    }
}
