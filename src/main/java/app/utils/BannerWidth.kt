package app.utils

import android.app.Activity
import androidx.window.layout.WindowMetricsCalculator

/**
 * The window width in dp, the width a banner is asked for.
 */
fun Activity.getBannerWidth(): Int {
    val widthPx = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds.width()
    return (widthPx / resources.displayMetrics.density).toInt()
}
