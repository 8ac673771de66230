package app.util

import app.services.AppServices
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Provides calling Firebase Analytics events from a code
 *
 * @param analytics is an instance of the [FirebaseAnalytics] which will be used as a
 * private property
 */
class AnalyticsEvents(
    private val analytics: FirebaseAnalytics = AppServices.instance.analytics
) {

    /**
     * Reports event in which [answer] is user's answer about application.
     *
     * @param answer is `true` for a positive answer or `false` otherwise.
     */
    fun logFeedbackAnswer(answer: Boolean) {
        // The Boolean is sent as a string parameter, either "positive" or "negative".
        val map = bundleOf(
            "answer" to if (answer) "positive" else "negative"
        )
        analytics.logEvent(FEEDBACK_BLOCK_ANSWER, map)
    }

    /**
     * Reports a feedback block was presented.
     */
    fun logFeedbackShow() {
        // Events without parameters pass a null bundle.
        analytics.logEvent(FEEDBACK_BLOCK_SHOW, null)
    }

    /**
     * Reports a story was viewed.
     *
     * @param source is the name of a typed source that launched the event.
     */
    fun logViewStory(source: String) {
        // The source string is sent unchanged as the "source" parameter.
        val map = bundleOf(
            "source" to source
        )
        analytics.logEvent(VIEW_STORY_EVENT, map)
    }

    /**
     * Reports user authentication with specified [signInMethod].
     *
     * @param signInMethod
     * @see [FirebaseAnalytics.Param.METHOD]
     */
    fun logSignIn(signInMethod: String) {
        // Uses Firebase's predefined method parameter key, so sign-in reports can group by method.
        val bundle = bundleOf(
            FirebaseAnalytics.Param.METHOD to signInMethod
        )
        analytics.logEvent(SIGN_IN_EVENT, bundle)
    }

    /**
     * Reports user clicks download story button.
     */
    fun logStoryDownloadClick() {
        analytics.logEvent(STORY_DOWNLOAD_CLICK, null)
    }

    /**
     * Reports story has downloaded.
     */
    fun logStoryDownloadFinish() {
        analytics.logEvent(STORY_DOWNLOAD_FINISH, null)
    }

    companion object {

        /**
         * These strings are the event names Firebase receives; changing one reports the event
         * under a different name.
         */
        private const val FEEDBACK_BLOCK_ANSWER = "feedback_block_answer"
        private const val FEEDBACK_BLOCK_SHOW = "feedback_block_show"
        private const val VIEW_STORY_EVENT = "view_story"
        private const val SIGN_IN_EVENT = "sign_in"
        private const val STORY_DOWNLOAD_CLICK = "story_download_click"
        private const val STORY_DOWNLOAD_FINISH = "story_download_finish"
    }
}
