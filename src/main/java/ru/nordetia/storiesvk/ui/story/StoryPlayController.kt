package ru.nordetia.storiesvk.ui.story

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Plays a row of stories: one progress segment per story in [indicator], each filling over its
 * [durations] entry in seconds. The current story runs while the viewer is resumed and its content
 * is shown, and holds while the user presses it or the content loads or buffers. [onSwitch] gets
 * each new index; [onFinish] is called after the last story.
 */
class StoryPlayController(
    lifecycleOwner: LifecycleOwner,
    private val indicator: LinearLayout,
    private val durations: FloatArray,
    private val onFinish: () -> Unit,
    private val onSwitch: (Int) -> Unit
) : DefaultLifecycleObserver {

    private val handler = Handler(Looper.getMainLooper())
    private val segments = durations.map { ProgressBar(indicator.context, null, android.R.attr.progressBarStyleHorizontal) }
    private val tick = Runnable { update() }

    private var index = 0
    private var elapsedMs = 0L
    private var runningSince: Long? = null
    private var resumed = false
    private var contentShown = false
    private var heldByUser = false
    private var finished = false

    init {
        indicator.removeAllViews()
        for (segment in segments) {
            segment.max = SEGMENT_MAX
            indicator.addView(segment, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /** The current story's content is shown: its segment may run. */
    fun start() {
        contentShown = true
        update()
    }

    /** The content plays; a known player duration (ms) sets the segment to it plus a second. */
    fun skipTo(playerDurationMs: Int?) {
        if (playerDurationMs != null) durations[index] = playerDurationMs / 1000f + 1
        start()
    }

    /** The content loads or buffers: the story holds. */
    fun stop() {
        contentShown = false
        update()
    }

    fun pause() {
        heldByUser = true
        update()
    }

    fun resume() {
        heldByUser = false
        update()
    }

    fun next() {
        if (index == durations.lastIndex) {
            finish()
        } else {
            switchTo(index + 1)
        }
    }

    /** At the first story, it starts over: its page stays, so its content is still shown. */
    fun previous() {
        if (index == 0) {
            holdAt(0)
            heldByUser = false
            update()
        } else {
            switchTo(index - 1)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        resumed = true
        update()
    }

    override fun onPause(owner: LifecycleOwner) {
        resumed = false
        update()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        handler.removeCallbacks(tick)
    }

    private fun switchTo(newIndex: Int) {
        holdAt(0)
        index = newIndex
        contentShown = false
        heldByUser = false
        segments.forEachIndexed { i, segment -> segment.progress = if (i < index) SEGMENT_MAX else 0 }
        onSwitch(index)
    }

    private fun finish() {
        holdAt(elapsedMs)
        finished = true
        onFinish()
    }

    /** Stops the clock at [elapsed] ms into the current story. */
    private fun holdAt(elapsed: Long) {
        handler.removeCallbacks(tick)
        runningSince = null
        elapsedMs = elapsed
    }

    private fun update() {
        if (finished) return
        val now = SystemClock.uptimeMillis()
        val since = runningSince
        val elapsed = elapsedMs + if (since != null) now - since else 0
        val durationMs = (durations[index] * 1000).toLong()
        segments[index].progress = (SEGMENT_MAX * elapsed.coerceAtMost(durationMs) / durationMs).toInt()
        if (elapsed >= durationMs) {
            next()
            return
        }
        handler.removeCallbacks(tick)
        if (resumed && contentShown && !heldByUser) {
            if (since == null) runningSince = now
            handler.postDelayed(tick, TICK_MS)
        } else {
            holdAt(elapsed)
        }
    }

    private companion object {
        const val SEGMENT_MAX = 1000
        const val TICK_MS = 50L
    }
}
