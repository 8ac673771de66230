package app.ads

import android.app.Activity
import android.os.SystemClock
import android.view.ViewGroup

/**
 * Shows the banner of the provider chosen for the user's country, and its interstitials at most
 * once per [setInterstitialFrequency] seconds.
 */
class AdsManager {

    private lateinit var activity: Activity
    private lateinit var container: ViewGroup
    private var adapter: BaseAdAdapter? = null
    private var provider: String? = null
    private var testMode = false
    private var interstitialIntervalMs = 0L
    private var interstitialShownAt: Long? = null
    private var interstitialReady = false

    /** The activity whose [container] shows the banner; called again by a recreated activity. */
    fun attachBanner(activity: Activity, container: ViewGroup) {
        this.activity = activity
        this.container = container
    }

    /** Test mode asks Yandex for its demo ads. */
    fun setTestMode(enabled: Boolean) {
        testMode = enabled
    }

    fun setInterstitialFrequency(seconds: Int) {
        interstitialIntervalMs = seconds * 1000L
    }

    fun getProvider(): String? = provider

    /**
     * Switches to the adapter of [key] ("yandex", "admob" or "mytarget"): its banner goes into the
     * container, and the banner and an interstitial start loading.
     */
    fun setProvider(key: String) {
        adapter?.reset()
        val newAdapter = when (key) {
            "admob" -> AdMobAdapter()
            "mytarget" -> MyTargetAdapter()
            else -> YandexAdapter(testMode)
        }
        adapter = newAdapter
        provider = key
        interstitialReady = false
        newAdapter.setLoadStateListener { interstitialReady = it == LoadState.READY }
        newAdapter.initialize(activity.applicationContext)
        container.removeAllViews()
        container.addView(newAdapter.createView(activity))
        newAdapter.loadBanner()
        newAdapter.loadInterstitial(activity)
    }

    /**
     * Content has been shown to the user: a ready interstitial shows when it is due, and the next
     * one starts loading.
     */
    fun onContentLoaded() {
        val current = adapter ?: return
        val now = SystemClock.elapsedRealtime()
        val shownAt = interstitialShownAt
        if (!interstitialReady || (shownAt != null && now - shownAt < interstitialIntervalMs)) return
        interstitialShownAt = now
        current.showInterstitial(activity)
        current.loadInterstitial(activity)
    }
}
