package app.common

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value store in one preferences file.
 */
object Preferences {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    fun putString(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun getString(context: Context, key: String, default: String): String =
        prefs(context).getString(key, default) ?: default

    fun getUserId(context: Context): String? = prefs(context).getString("user_id", null)

    /**
     * Counts the checks; the rate prompt may be asked for from the third one on.
     */
    fun shouldAskForRate(context: Context): Boolean {
        val checks = prefs(context).getInt("rate_checks", 0) + 1
        prefs(context).edit().putInt("rate_checks", checks).apply()
        return checks >= 3
    }

    /**
     * Reads the preferences file, so later calls on the main thread do not wait for the disk.
     */
    fun preload(context: Context) {
        prefs(context).all
    }
}
