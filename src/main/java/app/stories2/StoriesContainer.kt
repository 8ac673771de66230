package app.stories2

/**
 * What a story page asks of the viewer around it.
 */
interface StoriesContainer {

    /** The user holds the story. */
    fun pauseStory()

    /** The user let go of the story. */
    fun resumeStory()

    fun showNextStory()

    fun showPreviousStory()
}
