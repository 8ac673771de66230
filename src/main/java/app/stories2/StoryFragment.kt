/*
 * Shows one story, an image or a video, inside a parent fragment that runs the story sequence.
 * newInstance writes the URL and a type code into the arguments. On each resume the fragment reads
 * them back and loads the image through Glide or plays the video in a VideoView. It reports
 * loading, buffering and playback to the parent through StoryLoaderListener. A touch pauses the
 * parent and the video, and the release either moves to the previous or next story or resumes. The
 * video callbacks live in the companion and receive the fragment as an explicit argument.
 */
package app.stories2

import android.content.Context
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.fragment.app.Fragment
import app.util.ErrorHandler
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.common.Preferences
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import ru.nordetia.storiesvk.R.layout as LayoutIds
import ru.nordetia.storiesvk.R.string as StringIds
import ru.nordetia.storiesvk.databinding.StoryBinding

class StoryFragment : Fragment(LayoutIds.fragment_story) {

    /**
     * The binding is made from requireView(), so it can only be used while the fragment's view
     * exists.
     */
    private val binding: StoryBinding by viewBinding(BindingFactory())
    private val imageListener: RequestListener<Drawable> by lazy { createImageListener() }

    private val glideManager: RequestManager by lazy { Glide.with(this) }
    /**
     * Read lazily from the arguments set by newInstance. A missing key gives null, which
     * loadStoryAndPlay reports.
     */
    private val storyUrl: String? by lazy { requireArguments().getString(ARGS_KEY_STORY_URL) }
    /**
     * A missing type key reads as 0, which matches neither branch in loadStoryAndPlay, so nothing
     * is shown.
     */
    private val storyType: Int by lazy { requireArguments().getInt(ARGS_KEY_STORY_TYPE) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preloadCache()
    }

    /**
     * The listener and the load run on every resume, so coming back to the fragment calls
     * setVideoPath again instead of keeping the earlier playback.
     */
    override fun onResume() {
        super.onResume()
        attachTouchListener()
        loadStoryAndPlay()
    }

    override fun onPause() {
        super.onPause()
        pausePlayback()
    }

    private fun attachTouchListener()  {
        requireView().setOnTouchListener { view, event ->
            val duration = event.eventTime - event.downTime
            val x = event.x

            when (event.action) {
                // Holding anywhere freezes the parent's progress and the video. The left area gets
                // its pressed state only when the touch starts within its width.
                MotionEvent.ACTION_DOWN -> {
                    container.pauseStory()
                    pausePlayback()

                    if (x <= binding.leftTouchArea.width) {
                        binding.leftTouchArea.isPressed = true
                    }
                }

                MotionEvent.ACTION_UP -> {
                    binding.leftTouchArea.isPressed = false

                    // a short tap switches the story, a long press only holds it
                    if (duration < CLICK_DURATION) {
                        // A tap on the left touch area goes back, and anything to the right goes
                        // forward.
                        if (x <= binding.leftTouchArea.width) {
                            container.showPreviousStory()
                        } else {
                            container.showNextStory()
                        }
                        // Returning here skips resumeStory and resumePlayback, since the parent is
                        // moving to another story. Example: a release 100 ms after the down, at x
                        // = 10 with a 50 px wide left area, calls showPreviousStory.
                        return@setOnTouchListener true
                    }

                    // This is reached only when the hold lasted CLICK_DURATION or longer, so a
                    // long press ends by continuing the same story.
                    container.resumeStory()
                    resumePlayback()
                }
            }
            // Every event is consumed, including moves and cancels, and those other actions change
            // nothing.
            true
        }
    }

    private fun preloadCache() {
        // The application context is handed over so the background work does not hold on to the
        // fragment's context.
        val context = requireContext().applicationContext

        // The work runs on the io scheduler. Its result is not observed and nothing waits for it.
        Completable.fromAction { preloadCacheAsync(context) }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun loadStoryAndPlay() {
        val src = storyUrl
        // A null URL stops here after logging and a short toast, and the parent gets no loaded or
        // playing callback.
        if (src == null) {
            ErrorHandler.logError(NullPointerException("Source file URI is NULL"))
            Toast.makeText(context, StringIds.story_source_missing, Toast.LENGTH_SHORT).show()
            return
        }

        when (storyType) {
            STORY_TYPE_IMG -> {
                // Glide is tied to this fragment's lifecycle. imageListener hides the progress and
                // tells the parent when loading ends.
                glideManager
                    .load(src)
                    .listener(imageListener)
                    .into(binding.imageStoryItem)
            }
            STORY_TYPE_VIDEO -> {
                binding.imageStoryItem.visibility = View.GONE

                with(binding.videoStoryItem) {
                    visibility = View.VISIBLE
                    setVideoPath(src)
                    // Registered before start, so errors that occur while opening the source reach
                    // onVideoError.
                    setOnErrorListener { player, what, extra ->
                        onVideoError(this@StoryFragment, this, player, what, extra)
                    }
                    // The prepared callback rescales the view once the video's dimensions are
                    // known.
                    setPreparedListener(this)

                    // These views are captured now and passed to onVideoInfo on each info event.
                    val progressBar = binding.progress
                    val progressTxt = binding.textStoryVideoBuffer
                    setOnInfoListener { player, what, extra ->
                        onVideoInfo(progressBar, progressTxt, this@StoryFragment, player, what, extra)
                    }

                    // Exceptions from start are logged and swallowed, and the progress views are
                    // left as they are.
                    try {
                        start()
                    } catch (e: Exception) {
                        Log.e(TAG, "loadStoryAndPlay: ", e)
                    }
                }
            }
        }
    }

    private fun resumePlayback() {
        with(binding.videoStoryItem) {
            try {
                start()
            } catch (e: Exception) {
                Log.e(TAG, "resumePlaying: ", e)
            }
        }
    }

    private fun pausePlayback() {
        // Called on pause and on every touch down for both story types. For an image story it acts
        // on the hidden VideoView.
        binding.videoStoryItem.pause()
    }

    /**
     * Unknown durations come back as zero or negative and are passed to the parent as null.
     */
    private fun getDurationOrNull(player: MediaPlayer): Int? {
        val duration = player.duration
        return if (duration > 0) duration else null
    }

    private fun createImageListener() = object : RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            // On failure the parent is still told loading ended, an error toast follows and the
            // failure is reported.
            loaderListener.onStoryLoaded()
            binding.progress.visibility = View.GONE
            Toast.makeText(requireContext(), getString(StringIds.image_load_error), Toast.LENGTH_LONG).show()
            ErrorHandler.logError(IllegalStateException("Can't load image story, src = $storyUrl", e))
            // Returning true stops Glide from passing the failure on to the target, so no error
            // drawable is applied.
            return true
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            binding.progress.visibility = View.GONE
            loaderListener.onStoryLoaded()
            if (resource != null) {
                // Because this listener returns true, Glide does not set the drawable itself. The
                // target receives it here, with no transition.
                target?.onResourceReady(resource, null)
            }
            return true
        }
    }

    /**
     * Each access casts the parent fragment again. Without a parent, requireParentFragment throws,
     * and a parent that lacks this interface causes a ClassCastException.
     */
    private val loaderListener: StoryLoaderListener
        get() = requireParentFragment() as StoryLoaderListener

    /**
     * This is the same parent as loaderListener, so the parent must implement both interfaces.
     */
    private val container: StoriesContainer
        get() = requireParentFragment() as StoriesContainer

    private class BindingFactory : (Fragment) -> StoryBinding {

        override fun invoke(fragment: Fragment): StoryBinding {
            return StoryBinding.bind(fragment.requireView())
        }
    }

    companion object {

        /**
         * The URL is always stored, but the type is stored only for the two known descriptor
         * subclasses.
         */
        fun newInstance(storyContent: StoryDescriptor): StoryFragment {
            val fragment = StoryFragment()
            val args = Bundle()

            args.putString(ARGS_KEY_STORY_URL, storyContent.content)
            if (storyContent is StoryDescriptor.ImageStory) {
                args.putInt(ARGS_KEY_STORY_TYPE, STORY_TYPE_IMG)
            } else if (storyContent is StoryDescriptor.VideoStory) {
                args.putInt(ARGS_KEY_STORY_TYPE, STORY_TYPE_VIDEO)
            }

            fragment.arguments = args
            return fragment
        }

        /**
         * Scales the view along one axis so the video keeps its aspect ratio while covering the
         * view. Example: a 1920×1080 video (ratio 1.78) in a 1080×1920 view (ratio 0.5625) gives a
         * scale of 3.16, applied to scaleX. A 9:20 video in a 9:16 view gives 0.8, so scaleY
         * becomes 1.25.
         */
        private fun onVideoPrepared(videoView: VideoView, player: MediaPlayer) {
            val videoRatio = player.videoWidth.toFloat() / player.videoHeight
            val screenRatio = videoView.width.toFloat() / videoView.height

            val scale = videoRatio / screenRatio
            if (scale >= 1f) {
                videoView.scaleX = scale
            } else {
                videoView.scaleY = 1f / scale
            }
        }

        /**
         * Shows a long toast, logs the error type and code together with the URL, then stops the
         * video. Returning true marks the error as handled, so MediaPlayer does not go on to a
         * completion callback.
         */
        private fun onVideoError(
            fragment: StoryFragment,
            videoView: VideoView,
            player: MediaPlayer,
            errorType: Int,
            errorCode: Int,
        ): Boolean {
            val msg = "Can't play video story. Error type = $errorType, code = $errorCode" +
                    ", video src = " + fragment.storyUrl

            Toast.makeText(fragment.requireContext(), fragment.getString(StringIds.video_play_error), Toast.LENGTH_LONG)
                .show()
            ErrorHandler.logError(IllegalStateException(msg))

            videoView.run {
                pause()
                stopPlayback()
            }

            return true
        }

        private fun onVideoInfo(
            progressBar: ProgressBar,
            progressTxt: TextView,
            fragment: StoryFragment,
            player: MediaPlayer,
            what: Int,
            code: Int
        ): Boolean {
            // Buffering start shows the progress views and tells the parent to wait. Buffering end
            // and the first rendered frame hide the views and report playing with the duration.
            // Any other code returns false and stays unhandled.
            return when (what) {
                // 701 -- partial video loaded, need buffering
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    progressBar.visibility = View.VISIBLE
                    progressTxt.visibility = View.VISIBLE
                    fragment.loaderListener.onStoryBuffering()
                    true
                }
                // 702 -- enough data has been buffered, start play
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    progressBar.visibility = View.GONE
                    progressTxt.visibility = View.GONE
                    fragment.loaderListener.onStoryPlaying(fragment.getDurationOrNull(player))
                    true
                }
                // video started -- hide progress
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    progressBar.visibility = View.GONE
                    progressTxt.visibility = View.GONE
                    fragment.loaderListener.onStoryPlaying(fragment.getDurationOrNull(player))
                    true
                }
                else -> false
            }
        }

        private fun preloadCacheAsync(context: Context) {
            // Runs on an io thread, started from preloadCache.
            Preferences.preload(context)
        }

        /**
         * Wraps onVideoPrepared so that the view is passed along with the player.
         */
        private fun setPreparedListener(view: VideoView) {
            view.setOnPreparedListener { player ->
                onVideoPrepared(view, player)
            }
        }

        private const val TAG = "StoryFragment"

        private const val ARGS_KEY_STORY_URL = "url"
        private const val ARGS_KEY_STORY_TYPE = "story_type"

        private const val STORY_TYPE_IMG = 1
        private const val STORY_TYPE_VIDEO = 2

        /**
         * In milliseconds. A release at or above this value counts as a hold, not a tap.
         */
        private const val CLICK_DURATION = 160L
    }
}
