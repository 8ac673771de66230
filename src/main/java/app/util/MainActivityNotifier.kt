/*
 * Calls onDataLoaded on the given activity only when it is a MainActivity. A null or any other
 * activity is ignored.
 */
package app.util

import android.app.Activity
import ru.nordetia.storiesvk.MainActivity

abstract class MainActivityNotifier {

    companion object {

        fun notifyMainActivity(activity: Activity?) {
            if (activity is MainActivity) {
                activity.onDataLoaded()
            }
        }
    }
}
