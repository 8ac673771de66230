/*
 * Shows an indefinite snackbar over the activity's content view with a retry button that runs the
 * given action; a null activity shows nothing.
 */
package app.util

import ru.nordetia.storiesvk.R.string as StringIds
import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar

abstract class SnackbarHelper {
	
	companion object {
		
		fun showSnackbar(activity: Activity?, text: String, action: () -> Unit) {
			activity?.let {
				val contentView = it.findViewById<View>(android.R.id.content)
				Snackbar.make(contentView, text, Snackbar.LENGTH_INDEFINITE)
					.setAction(it.getString(StringIds.retry)) { action() }
					.show()
			}
		}
	}
	
}
