/*
 * Checks how StoryDescriptor.fromStory turns a Story parsed by Gson into an image story or a video
 * story, each carrying its media URL as content. A story with neither kind of media throws.
 */
package app.stories2

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import ru.nordetia.vkapi.model.Story

class StoryDescriptorTest {

    /**
     * Wraps extra JSON fields with an id, owner and date that every case shares, and parses the
     * result as a Story.
     */
    private fun story(fields: String) = Gson().fromJson("""{"id": 7, "owner_id": 5, "date": 0, $fields}""", Story::class.java)

    @Test
    fun photosBecomeImagesVideosBecomeVideosAndAnyOtherTypeThrows() {
        val photo = StoryDescriptor.fromStory(story(""""type": "photo", "photo": {"id": 1, "sizes": [{"type": "x", "url": "p.jpg", "width": 1, "height": 1}]}"""))
        assertEquals(StoryDescriptor.ImageStory::class to "p.jpg", photo::class to photo.content)
        val video = StoryDescriptor.fromStory(story(""""type": "video", "video": {"files": {"mp4_360": "v.mp4"}}"""))
        assertEquals(StoryDescriptor.VideoStory::class to "v.mp4", video::class to video.content)
        // A story with only is_expired set has no media, and fromStory throws NotImplementedError
        // for it.
        assertThrows(NotImplementedError::class.java) { StoryDescriptor.fromStory(story(""""is_expired": true""")) }
    }
}
