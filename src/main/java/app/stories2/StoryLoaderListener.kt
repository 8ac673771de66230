package app.stories2

/**
 * How a story page reports its content to the viewer around it.
 */
interface StoryLoaderListener {

    /** The image has loaded (or failed to). */
    fun onStoryLoaded()

    /** The video waits for data. */
    fun onStoryBuffering()

    /** The video plays; [duration] is the player's duration in milliseconds, when known. */
    fun onStoryPlaying(duration: Int?)
}
