/*
 * Connects Yandex Mobile Ads to BaseAdAdapter. initialize picks a dark or light ad theme from the
 * night-mode setting and starts the SDK, and that theme goes into every banner request. createView
 * builds a sticky banner. loadBanner posts the request to the main looper and marks viewState
 * LOADING, and the banner listener later sets SHOWN or FAILED. Interstitials load through one
 * lazily created loader: on success it stores the ad, attaches an event listener and publishes
 * READY, and that event listener reports SHOWN once the ad appears. demoMode switches both unit
 * ids to demo ids.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.view.View
import androidx.annotation.StringRes
import ru.nordetia.storiesvk.R
import app.utils.getBannerWidth
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.AdTheme
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

/**
 * When demoMode is true, both banner and interstitial requests use the hard-coded demo unit ids
 * instead of string resources.
 */
class YandexAdapter(private val demoMode: Boolean) : BaseAdAdapter() {

    private var bannerView: BannerAdView? = null
    private var interstitialAd: InterstitialAd? = null
    private var interstitialLoader: InterstitialAdLoader? = null
    /**
     * Null until initialize runs, so a banner request made earlier carries a null preferred theme.
     */
    private var adTheme: AdTheme? = null

    override fun createView(activity: Activity): View {
        return BannerAdView(activity).apply {
            setAdUnitId(context.getBannerAdUnitId())
            // Sticky size is computed by the SDK from the width returned by getBannerWidth.
            setAdSize(BannerAdSize.stickySize(context, activity.getBannerWidth()))
            setBannerAdEventListener(object : BannerAdEventListener {
                override fun onAdLoaded() {
                    viewState = ViewState.SHOWN
                }

                override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                    viewState = ViewState.FAILED
                }

                override fun onImpression(impressionData: ImpressionData?) {}
                override fun onAdClicked() {}
                override fun onLeftApplication() {}
                override fun onReturnedToApplication() {}
            })

            bannerView = this
        }
    }

    override fun reset() {
        super.reset()
        bannerView?.destroy()
        bannerView = null
        // Listeners are detached before the references are dropped, so the SDK no longer calls
        // into this adapter through them after reset.
        interstitialAd?.setAdEventListener(null)
        interstitialAd = null
        interstitialLoader?.setAdLoadListener(null)
        interstitialLoader = null
    }

    override fun initialize(context: Context) {
        // Only the night bits are kept: a masked value equal to UI_MODE_NIGHT_YES gives DARK,
        // while UI_MODE_NIGHT_NO, undefined, or a null anywhere in the safe-call chain all give
        // LIGHT.
        val uiMode = context.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)

        adTheme = when(uiMode) {
            Configuration.UI_MODE_NIGHT_YES -> AdTheme.DARK
            Configuration.UI_MODE_NIGHT_NO -> AdTheme.LIGHT
            else -> AdTheme.LIGHT
        }

        // The completion callback is empty, so loads are not held back until the SDK reports it is
        // ready.
        MobileAds.initialize(context) { onSdkInitialized() }
    }

    override fun loadBanner() {
        bannerView?.let { banner ->
            Handler(banner.context.mainLooper).post { loadBannerAd(banner) }
            viewState = ViewState.LOADING
        }
    }

    override fun loadInterstitial(context: Context) {
        // There is no guard against a load already in flight; a second call issues another request
        // on the same loader.
        loadState = LoadState.LOADING

        // The loader is built with the context of the first call and reused; later calls use their
        // context only to resolve the unit id.
        val loader = interstitialLoader ?: createInterstitialLoader(context)

        val configuration = createAdRequestConfiguration(context.getInterstitialAdUnitId())

        loader.loadAd(configuration)
    }

    override fun showInterstitial(activity: Activity) {
        // Throws IllegalStateException if no interstitial has loaded since creation or the last
        // reset; a previously shown ad stays stored and can be passed to show again.
        checkNotNull(interstitialAd) { "Interstitial ad isn't initialized" }.show(activity)
    }

    private fun createAdRequest(): AdRequest {
        return AdRequest.Builder()
            .setPreferredTheme(adTheme)
            .build()
    }

    private fun createInterstitialLoader(context: Context): InterstitialAdLoader {
        return InterstitialAdLoader(context).apply {
            setAdLoadListener(object : InterstitialAdLoadListener {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The event listener is attached before READY is published, so a show started
                    // from a READY listener is still reported.
                    interstitialAd.setAdEventListener(createEventListener())
                    this@YandexAdapter.interstitialAd = interstitialAd
                    loadState = LoadState.READY
                }

                override fun onAdFailedToLoad(requestError: AdRequestError) {
                    loadState = LoadState.LOADING_FAILED
                }
            })

            // Stored so that later loadInterstitial calls reuse this loader instead of building a
            // new one.
            interstitialLoader = this
        }
    }

    private fun loadBannerAd(view: BannerAdView) {
        view.loadAd(createAdRequest())
    }

    private fun onSdkInitialized() {}

    private fun Context.getBannerAdUnitId(): String = getAdUnitId(
        "demo-banner-yandex", R.string.banner_unit_id_yandex
    )

    private fun Context.getInterstitialAdUnitId(): String = getAdUnitId(
        "demo-interstitial-yandex", R.string.int_unit_id_yandex
    )

    // In demo mode the SDK's demo unit id is used instead of the production resource
    private fun Context.getAdUnitId(demoAdUnitId: String, @StringRes id: Int): String {
        return if (demoMode) demoAdUnitId else getString(id)
    }

    private fun createAdRequestConfiguration(adUnitId: String): AdRequestConfiguration {
        return AdRequestConfiguration.Builder(adUnitId).build()
    }

    private fun createEventListener() = object : InterstitialAdEventListener {
        override fun onAdShown() {
            // Only a successful show changes loadState; a failed show or a dismissal leaves it at
            // READY.
            loadState = LoadState.SHOWN
        }

        override fun onAdFailedToShow(adError: AdError) {}
        override fun onAdDismissed() {}
        override fun onAdClicked() {}
        override fun onAdImpression(impressionData: ImpressionData?) {}
    }
}
