package app.ads

import android.app.Activity
import android.content.Context
import android.view.View
import ru.nordetia.storiesvk.R
import app.utils.getBannerWidth
import com.google.android.gms.ads.MobileAds
import f2.b_2
import f2.d_2
import f2.g_2
import f2.h_2
import f2.i_2
import f2.l_2
import f2.m_2
import q2.a_2

class AdMobAdapter : BaseAdAdapter() {

    private var bannerView: i_2? = null
    private var interstitialAd: a_2? = null
    /**
     * Set in initialize. Calling loadInterstitial before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialBlockId: String
    /**
     * One callback object is reused for every interstitial request.
     */
    private val loadCallback = createLoadCallback()

    override fun createView(activity: Activity): View {
        return i_2(activity).apply {
            setAdUnitId(context.getString(R.string.admob_banner_id))
            setAdSize(getAdSize(activity))
            bannerView = this

            setAdListener(object : d_2() {
                override fun l(error: m_2) {
                    super.l(error)
                    viewState = ViewState.FAILED
                }

                override fun q() {
                    super.q()
                    viewState = ViewState.SHOWN
                }

            })
        }
    }

    override fun reset() {
        super.reset()
        bannerView?.a()
        bannerView = null
        interstitialAd = null
    }

    override fun initialize(context: Context) {
        interstitialBlockId = context.getString(R.string.admob_interstitial_id)
        MobileAds.a(context)
        MobileAds.b(0.5f)
    }

    override fun loadBanner() {
        bannerView?.b(createAdRequest())
    }

    override fun loadInterstitial(context: Context) {
        // A second call while a request is pending returns early. Only the load callback or reset
        // moves loadState out of LOADING.
        if (loadState == LoadState.LOADING) return
        loadState = LoadState.LOADING

        a_2.b(context, interstitialBlockId, createAdRequest(), loadCallback)
    }

    override fun showInterstitial(activity: Activity) {
        // Does nothing when no ad has loaded yet, or after reset.
        interstitialAd?.e(activity)
    }

    private fun getAdSize(activity: Activity): h_2 {
        return h_2.a(activity, activity.getBannerWidth())
    }

    private fun createLoadCallback() = object : q2.b_2() {
        override fun a(error: m_2) {
            super.a(error)
            loadState = LoadState.LOADING_FAILED
        }

        override fun b(ad: a_2) {
            super.b(ad)

            ad.c(object : l_2() {
                override fun e() {
                    loadState = LoadState.SHOWN
                }

                override fun c(adError: b_2) {
                    loadState = LoadState.SHOW_FAILED
                }
            })

            // The ad is stored before READY is announced. The setter calls the listener
            // synchronously, and that listener may call showInterstitial straight away.
            interstitialAd = ad
            loadState = LoadState.READY
        }
    }

    private fun createAdRequest(): g_2 {
        return g_2.a_2().g()
    }

    companion object

}
