/*
 * Defines the contract each ad network adapter implements, along with the two states it reports.
 * Assigning viewState (banner) or loadState (interstitial) stores the value and immediately
 * invokes the matching listener, if one is set. Subclasses only assign these fields from SDK
 * callbacks, and callers observe them through the setters.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.view.View

abstract class BaseAdAdapter {
    private var viewStateListener: ((ViewState) -> Unit)? = null
    private var loadStateListener: ((LoadState) -> Unit)? = null

    protected var viewState = ViewState.EMPTY
        set(value) {
            field = value
            viewStateListener?.invoke(value)
        }

    protected var loadState = LoadState.EMPTY
        set(value) {
            field = value
            loadStateListener?.invoke(value)
        }

    fun setViewStateListener(listener: ((ViewState) -> Unit)?) {
        viewStateListener = listener
    }

    fun setLoadStateListener(listener: ((LoadState) -> Unit)?) {
        loadStateListener = listener
    }

    abstract fun initialize(context: Context)

    abstract fun createView(activity: Activity): View

    abstract fun loadBanner()

    abstract fun loadInterstitial(context: Context)

    abstract fun showInterstitial(activity: Activity)

    /**
     * Listeners are cleared before the states return to EMPTY, so the reset itself is never
     * reported to them.
     */
    open fun reset() {
        viewStateListener = null
        loadStateListener = null
        viewState = ViewState.EMPTY
        loadState = LoadState.EMPTY
    }
}
