/*
 * Runs the ads manager under Robolectric with a real activity and container. It checks that each
 * provider key puts its own banner in the container and shows its own interstitial, and that
 * interstitials keep the 40-second window on the idled looper clock.
 */
package app.ads

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import com.my.target.ads.MyTargetView
import com.yandex.mobile.ads.banner.BannerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = FrameLayout(activity)

    /**
     * Makes a fresh manager on each call, with a 40-second interstitial window.
     */
    private fun manager() = AdsManager().apply {
        attachBanner(activity, container)
        setInterstitialFrequency(40)
    }

    /**
     * Idling the main looper advances Robolectric's clock, which onContentLoaded reads through
     * SystemClock.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun shownAd(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    @Test
    fun eachProviderShowsItsBannerAndInterstitial() {
        val banners = mapOf("yandex" to BannerAdView::class.java, "admob" to AdView::class.java, "mytarget" to MyTargetView::class.java)
        val interstitials = mapOf("yandex" to "Yandex Ads", "admob" to "AdMob", "mytarget" to "myTarget")
        for ((key, bannerType) in banners) {
            val manager = manager()
            manager.setProvider(key)
            idle()
            assertEquals(key, manager.getProvider())
            // The loop reuses the container, and setProvider clears it first, so exactly one child
            // remains.
            assertEquals(1, container.childCount)
            assertTrue(bannerType.isInstance(container.getChildAt(0)))
            manager.onContentLoaded()
            assertEquals(interstitials[key], shownAd())
        }
    }

    @Test
    fun interstitialsShowAtMostOncePerFrequencyWindow() {
        val manager = manager()
        manager.setProvider("yandex")
        idle()
        manager.onContentLoaded()
        val first: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        // At 39 s the gap of 39000 ms is under 40000, so the first dialog stays the latest. One
        // more second makes the gap 40000, and a new one shows.
        idle(39)
        manager.onContentLoaded()
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog())
        idle(1)
        manager.onContentLoaded()
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog())
    }
}
