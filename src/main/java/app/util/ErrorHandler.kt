/*
 * Static Android helpers for permissions, logout, links, story dates and file names, Crashlytics
 * logging and error display. handleNetworkError shows a retry snackbar through SnackbarHelper for
 * the two handled exception types, and handleApiError maps VkApiError codes to a message for
 * showErrorDialog. Custom keys set by logStory stay set, so they accompany exceptions later
 * recorded by logError.
 */
package app.util

import app.common.Preferences
import app.common.SessionStore
import ru.nordetia.storiesvk.R.string as StringIds
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.webkit.CookieManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ru.nordetia.vkapi.model.response.VkApiError
import ru.nordetia.storiesvk.ui.auth.AuthActivity
import ru.nordetia.vkapi.model.Story
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

abstract class ErrorHandler {
	
	companion object {
		
		fun hasStoragePermission(context: Context): Boolean {
			return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
		}
		
		fun isNetworkError(exception: Throwable): Boolean {
			return exception is UnknownHostException || exception is SocketTimeoutException
		}
		
		/**
		 * Clears cookies, the saved user_token and the session before starting AuthActivity; the
		 * context is cast to Activity and finished, so it must be one.
		 */
		@JvmStatic
		fun logout(context: Context) {
			CookieManager.getInstance().removeAllCookies(null)
			Preferences.putString(context, "user_token", "")
			SessionStore.clear()
			context.startActivity(Intent(context, AuthActivity::class.java))
			(context as Activity).finish()
		}
		
		@JvmStatic
		fun openLink(context: Context, url: String) {
			val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
			try {
				context.startActivity(intent)
			} catch (e: ActivityNotFoundException) {
				Toast.makeText(context, StringIds.noAppToOpenLink, Toast.LENGTH_SHORT).show()
			}
		}
		
		fun formatStoryDate(context: Context, secs: Long): String {
			// Input is Unix seconds; for example 1_700_000_000 becomes 1_700_000_000_000 ms.
			val ms = 1000L * secs
			
			val storyTime = Calendar.getInstance()
			storyTime.timeInMillis = ms
			
			// Stories from another day get a day prefix before the time
			val dayBefore = if (storyTime.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) ""
				else context.getString(StringIds.yesterday) + " "
			
			// Time is always rendered in GMT+03:00 whatever the device zone, so epoch 0 prints as
			// 3:00.
			val df: DateFormat = SimpleDateFormat("H:mm", Locale.US)
			df.timeZone = TimeZone.getTimeZone("GMT+03:00")
			val dateFormatted = df.format(Date(ms))
			val time = context.getString(StringIds.atTime, dateFormatted)
			
			return dayBefore + time
		}
		
		fun storyFileName(story: Story): String {
			// Owner 12, story 34 and a photo give "12_34.jpg"; non-photos get .mp4.
			return "${story.ownerId}_${story.storyId}." + if (story.isPhoto) "jpg" else "mp4"
		}
		
		fun logError(throwable: Throwable, params: Map<String, Any>? = null) {
			val fabric = FirebaseCrashlytics.getInstance()
			// Keys are set before recordException so they go with this report; null params add
			// none.
			params?.forEach { entry ->
				fabric.setCustomKey(entry.key, entry.value.toString())
			}
			fabric.recordException(throwable)
		}
		
		fun logStory(story: Story) {
			val fabric = FirebaseCrashlytics.getInstance()
			storyParams(story).forEach { entry ->
				fabric.setCustomKey(entry.key, entry.value.toString())
			}
		}
		
		/**
		 * A null type is reported as "expired".
		 */
		fun storyParams(story: Story): Map<String, String> {
			return mapOf(
				"story_id" to "${story.ownerId}_${story.storyId}",
				"story_type" to (story.type ?: "expired")
			)
		}
		
		/**
		 * Returns true only when a retry snackbar was shown; false leaves other errors to the
		 * caller.
		 */
		fun handleNetworkError(activity: Activity, throwable: Throwable, retryAction: () -> Unit): Boolean {
			if (throwable is UnknownHostException) {
				SnackbarHelper.showSnackbar(activity, "Отсутствует интернет-соединение", retryAction)
			} else if (throwable is SocketTimeoutException) {
				SnackbarHelper.showSnackbar(activity, "Плохое интернет-соединение", retryAction)
			} else {
				return false
			}
			return true
			
		}
		
		fun handleApiError(activity: Activity, ex: VkApiError) {
			val title = activity.getString(StringIds.error)
			var msg: String? = null
			var action: (() -> Unit)? = null
			
			// Codes 5, 15 and 113 get localized messages, and any other code shows the error's own
			// message; only 5 attaches a logout action to OK.
			when (ex.errorCode) {
				5 -> {
					msg = activity.getString(StringIds.user_authorization_failed)
					action = { logout(activity); activity.finish() }
				}
				
				15 -> msg = activity.getString(StringIds.usersAccessPrivate)
				
				113 -> msg = activity.getString(StringIds.invalidUserId)
				
				else -> msg = ex.message
			}
			
			// A missing action becomes a no-op, so the OK button always has a listener.
			showErrorDialog(activity, title, msg, action ?: {})
		}
		
		fun showErrorDialog(context: Context?, title: String?, message: String?, listener: () -> Unit) {
			// A null context drops the dialog silently.
			if (context == null) return
			
			val builder = AlertDialog.Builder(context)
			builder.setMessage(message)
				.setTitle(title)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok) { _, _ -> listener() }
			// Posted to the context's main looper so callers on background threads can show it;
			// not cancelable, so only OK dismisses it and runs listener.
			Handler(context.mainLooper).post { builder.create().show() }
		}
	}
	
}
