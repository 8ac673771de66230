/*
 * Connects the myTarget SDK to BaseAdAdapter. createView builds a banner for the slot id from an
 * integer resource. loadBanner starts loading and marks viewState LOADING, and the banner listener
 * later moves it to SHOWN or FAILED. Each loadInterstitial call creates a new InterstitialAd whose
 * listener reports READY, LOADING_FAILED or SHOWN through loadState; showInterstitial displays
 * that ad. reset destroys both the banner and the interstitial.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.annotation.IntegerRes
import ru.nordetia.storiesvk.R
import com.my.target.ads.InterstitialAd
import com.my.target.ads.MyTargetView
import com.my.target.common.MyTargetConfig
import com.my.target.common.MyTargetManager
import com.my.target.common.models.IAdLoadingError

class MyTargetAdapter : BaseAdAdapter() {

    private var bannerView: MyTargetView? = null
    private var interstitialAd: InterstitialAd? = null

    override fun createView(activity: Activity): View {
        return MyTargetView(activity).apply {
            slotId = activity.getIntegerResource(R.integer.myTarget_banner_id)

            listener = object : MyTargetView.MyTargetViewListener {
                // Loading alone leaves viewState unchanged; SHOWN is set only in onShow, when the
                // banner is displayed.
                override fun onLoad(banner: MyTargetView) { }
                override fun onNoAd(error: IAdLoadingError, banner: MyTargetView) {
                    viewState = ViewState.FAILED
                }

                override fun onShow(banner: MyTargetView) {
                    viewState = ViewState.SHOWN
                }

                override fun onClick(banner: MyTargetView) { }
            }

            bannerView = this
        }
    }

    override fun reset() {
        super.reset()
        bannerView?.destroy()
        bannerView = null
        interstitialAd?.destroy()
        interstitialAd = null
    }

    override fun initialize(context: Context) {
        // The builder starts from the SDK's current config, so existing settings carry over, and
        // it is applied before initSdk.
        val builder = MyTargetConfig.Builder().from(MyTargetManager.getSdkConfig())
        MyTargetManager.setSdkConfig(builder.build())
        MyTargetManager.initSdk(context)
    }

    override fun loadBanner() {
        bannerView?.load()
        // This assignment sits outside the null-safe call, so viewState becomes LOADING even when
        // no banner was created.
        viewState = ViewState.LOADING
    }

    override fun loadInterstitial(context: Context) {
        // There is no in-flight guard: a repeated call replaces interstitialAd with a new
        // instance, and the previous one is not destroyed here.
        loadState = LoadState.LOADING

        interstitialAd = InterstitialAd(context.getIntegerResource(R.integer.myTarget_interstitial_id), context).apply {
            listener = object: InterstitialAd.InterstitialAdListener {
                override fun onLoad(ad: InterstitialAd) {
                    loadState = LoadState.READY
                }

                override fun onNoAd(error: IAdLoadingError, ad: InterstitialAd) {
                    loadState = LoadState.LOADING_FAILED
                }

                override fun onDismiss(ad: InterstitialAd) { }
                override fun onVideoCompleted(ad: InterstitialAd) { }
                override fun onClick(ad: InterstitialAd) { }
                override fun onDisplay(ad: InterstitialAd) {
                    loadState = LoadState.SHOWN
                }
            }

            load()
        }
    }

    override fun showInterstitial(activity: Activity) {
        // Throws IllegalStateException if loadInterstitial never ran or reset cleared the ad;
        // loadState is not checked, so showing may be attempted before READY.
        checkNotNull(interstitialAd) { "Interstitial ad isn't initialized" }.show(activity)
    }

    /**
     * Slot ids are stored as integer resources, unlike the string unit ids of the other adapters.
     */
    private fun Context.getIntegerResource(@IntegerRes id: Int): Int {
        return resources.getInteger(id)
    }

}
