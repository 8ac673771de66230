/*
 * Connects the Google Mobile Ads SDK to BaseAdAdapter. initialize stores the interstitial unit id
 * and starts the SDK. createView builds an anchored adaptive banner whose listener sets viewState
 * to FAILED or SHOWN, and loadBanner requests an ad into that banner. loadInterstitial passes one
 * shared callback that stores the loaded ad and moves loadState to READY; showInterstitial then
 * displays it. initialize must run before loadInterstitial, and reset destroys the banner and
 * drops the interstitial.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.view.View
import ru.nordetia.storiesvk.R
import app.utils.getBannerWidth
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdMobAdapter : BaseAdAdapter() {

    private var bannerView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Assigned only by initialize, so calling loadInterstitial first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialBlockId: String
    /**
     * The same callback object serves every interstitial load, so each successful load overwrites
     * interstitialAd.
     */
    private val loadCallback = createLoadCallback()

    override fun createView(activity: Activity): View {
        return AdView(activity).apply {
            setAdUnitId(context.getString(R.string.admob_banner_id))
            setAdSize(getAdSize(activity))
            // Kept so loadBanner and reset reach the banner; a second createView call replaces
            // this reference without destroying the earlier view.
            bannerView = this

            setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    viewState = ViewState.FAILED
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    viewState = ViewState.SHOWN
                }

            })
        }
    }

    override fun reset() {
        super.reset()
        bannerView?.destroy()
        bannerView = null
        interstitialAd = null
    }

    override fun initialize(context: Context) {
        interstitialBlockId = context.getString(R.string.admob_interstitial_id)
        MobileAds.initialize(context)
        MobileAds.setAppVolume(0.5f)
    }

    override fun loadBanner() {
        // Does nothing until createView has run; viewState is not touched here and changes only
        // when the listener fires.
        bannerView?.loadAd(createAdRequest())
    }

    override fun loadInterstitial(context: Context) {
        // A call while a request is in flight is ignored; any other state, including READY, starts
        // a new load.
        if (loadState == LoadState.LOADING) return
        loadState = LoadState.LOADING

        InterstitialAd.load(context, interstitialBlockId, createAdRequest(), loadCallback)
    }

    override fun showInterstitial(activity: Activity) {
        // Silently does nothing when no interstitial has loaded or after reset.
        interstitialAd?.show(activity)
    }

    private fun getAdSize(activity: Activity): AdSize {
        // The banner height is derived by the SDK from the width returned by getBannerWidth and
        // the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(activity, activity.getBannerWidth())
    }

    private fun createLoadCallback() = object : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            loadState = LoadState.LOADING_FAILED
        }

        override fun onAdLoaded(ad: InterstitialAd) {
            super.onAdLoaded(ad)

            // Show results are reported through the same loadState, as SHOWN or SHOW_FAILED.
            ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    loadState = LoadState.SHOWN
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    loadState = LoadState.SHOW_FAILED
                }
            })

            // The ad is stored before READY is published, so a listener reacting to READY can call
            // showInterstitial straight away.
            interstitialAd = ad
            loadState = LoadState.READY
        }
    }

    private fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

}
