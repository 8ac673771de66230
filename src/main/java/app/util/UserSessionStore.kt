/*
 * Stores a user ID and an access token under two fixed Preferences keys for the given context.
 * Each call overwrites both.
 */
package app.util

import app.common.Preferences
import android.content.Context

/**
 * Persists user's credentials at the local storage
 */
class UserSessionStore(private val context: Context) {

    fun saveUserCredentials(userId: String, accessToken: String) {
        Preferences.putString(context, "user_id", userId)
        Preferences.putString(context, "user_token", accessToken)
    }
}
