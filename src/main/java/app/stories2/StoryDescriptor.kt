/*
 * Turns a story into an image or video descriptor carrying its source URL. Photo is checked before
 * video, and any other type throws NotImplementedError naming that type.
 */
package app.stories2

import ru.nordetia.vkapi.model.Story

sealed class StoryDescriptor(val content: String) {

    class ImageStory(content: String) : StoryDescriptor(content)

    class VideoStory(content: String) : StoryDescriptor(content)

    companion object StoryDescriptorFactory {
        fun fromStory(story: Story): StoryDescriptor {
            return when {
                story.isPhoto -> ImageStory(story.srcUrl)
                story.isVideo -> VideoStory(story.srcUrl)
                else -> throw NotImplementedError("Unknown story type = ${story.type}")
            }
        }
    }
}
