/*
 * Tests VkRepository against the stub server. Each API test blocks on the repository's result with
 * blockingGet and unwraps it with value or code, and the stub server's data fixes the expected
 * names, ids and order. The model tests parse Story, User and Community JSON with Gson instead, so
 * they need no server. They check which preview image and video file a story picks, and how a
 * story's owner is found.
 */
package vk.repository

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import owner.Owner
import ru.nordetia.vkapi.model.Community
import ru.nordetia.vkapi.model.Story
import ru.nordetia.vkapi.model.User
import session.UserStore
import testsupport.stubServerUrl

class VkRepositoryTest {

    /**
     * Runs before every test. stubServerUrl starts the server only once per JVM. The token is set
     * again each time because getStoriesFailsWithTheApiErrorCode leaves "bad-token" behind.
     */
    @Before
    fun signIn() {
        stubServerUrl()
        UserStore.setToken("token-ivan")
    }

    /**
     * If the result is the other variant, this cast throws ClassCastException, so the test fails
     * right at the unwrap.
     */
    private fun <T> ApiResult<T>.value() = (this as ApiResult.Success<T>).value
    private fun ApiResult<*>.code() = (this as ApiResult.Failure).error.errorCode

    @Test
    fun getUsersGivesTheTokensUserOrTheAskedOnes() {
        val me = VkRepository.getUsers(emptyArray(), arrayOf("photo_50")).blockingGet().value().single()
        assertEquals(1L, me.ownerId)
        assertEquals("Иван", me.name)
        assertTrue(me.photoUrl.endsWith("avatar_u1.png"))
        val asked = VkRepository.getUsers(arrayOf(2L, 3L), arrayOf("photo_50")).blockingGet().value()
        assertEquals(listOf("Мария", "Пётр"), asked.map { it.name })
    }

    @Test
    fun getGroupsByIdsGivesCommunitiesWithNegativeOwnerIds() {
        val group = VkRepository.getGroupsByIds(arrayOf(10L), arrayOf("photo_50")).blockingGet().value().single()
        assertEquals("Клуб путешествий", group.name)
        assertEquals(-10L, group.ownerId)
        assertEquals("https://vk.com/club10", group.profileUrl)
    }

    @Test
    fun resolveScreenNameFindsUsersAndCommunitiesAndFailsForUnknownNames() {
        val user = VkRepository.resolveScreenName("maria").blockingGet().value()
        assertEquals("user" to 2L, user.type to user.objectId)
        val group = VkRepository.resolveScreenName("travelclub").blockingGet().value()
        assertEquals("group" to 10L, group.type to group.objectId)
        assertEquals(-1000, VkRepository.resolveScreenName("nobody").blockingGet().code())
    }

    @Test
    fun getStoriesGivesTheFeedWithGroupedCommunitiesAndNoExpiredStories() {
        val feed = VkRepository.getStories(null, true, arrayOf("photo_50")).blockingGet().value()
        // Users come first and communities follow with negative ids. Owner 6 is still listed even
        // though its story list is empty.
        assertEquals(listOf(2L, 6L, 3L, 4L, -10L, -11L), feed.map { it.ownerObject.ownerId })
        assertEquals(listOf(21L, 22L), feed[0].storyList.map { it.storyId })
        assertEquals(emptyList<Story>(), feed[1].storyList)
        assertEquals("Клуб путешествий", feed[4].ownerObject.name)
    }

    @Test
    fun getStoriesOfOneOwner() {
        val owner = VkRepository.getStories(3L, true, arrayOf("photo_50")).blockingGet().value().single()
        assertEquals("Пётр", owner.ownerObject.name)
        assertEquals(listOf(true, false), owner.storyList.map { it.isPhoto })
    }

    @Test
    fun getStoriesFailsWithTheApiErrorCode() {
        assertEquals(15, VkRepository.getStories(4L, true, null).blockingGet().code())
        UserStore.setToken("bad-token")
        assertEquals(5, VkRepository.getStories(null, true, null).blockingGet().code())
    }

    private fun story(json: String) = Gson().fromJson(json, Story::class.java)

    /**
     * The sizes are 75, 130 and 604 wide. The heights are not used in the checks below.
     */
    private val photo = story(
        """{"id":1,"owner_id":-10,"date":0,"type":"photo","photo":{"id":5,"sizes":[
        {"type":"s","url":"s","width":75,"height":1},{"type":"m","url":"m","width":130,"height":1},
        {"type":"x","url":"x","width":604,"height":1}]}}"""
    )

    private fun video(files: String) = story(
        """{"id":2,"owner_id":-10,"date":0,"type":"video","video":{"id":6,"duration":5,"files":{$files},
        "first_frame":[{"url":"f130","width":130,"height":1},{"url":"f720","width":720,"height":1}]}}"""
    )

    @Test
    fun previewImageIsTheNearestWidth() {
        // The nearest width is chosen. For 120: |130−120|=10 beats |75−120|=45, so the result is
        // "m". For 400: |604−400|=204 beats 270, so "x". The video checks its first_frame widths:
        // for 500, |720−500|=220 beats 370, so "f720".
        assertEquals("m", photo.getPreviewImageUrl(120))
        assertEquals("x", photo.getPreviewImageUrl(400))
        assertEquals("f720", video("").getPreviewImageUrl(500))
    }

    @Test
    fun videoSourceFallsBackToLowerQualities() {
        // The lookup tries mp4_720, then 480, then 360, then 240. With no files at all it throws
        // NoSuchElementException.
        assertEquals("720", video(""""mp4_240":"240","mp4_720":"720"""").srcUrl)
        assertEquals("480", video(""""mp4_240":"240","mp4_480":"480"""").srcUrl)
        assertEquals("360", video(""""mp4_240":"240","mp4_360":"360"""").srcUrl)
        assertEquals("240", video(""""mp4_240":"240"""").srcUrl)
        assertThrows(NoSuchElementException::class.java) { video("").srcUrl }
    }

    @Test
    fun toStoryOwnerFindsTheCommunityByItsNegativeIdOrThrows() {
        // Both the user and the community have id 10. The photo story's owner_id is -10, so it
        // matches only the community. An empty group list throws even though a user with id 10
        // exists.
        val users = listOf<Owner>(Gson().fromJson("""{"id":10,"first_name":"A"}""", User::class.java))
        val groups = listOf<Owner>(Gson().fromJson("""{"id":10,"name":"Club"}""", Community::class.java))
        // toStoryOwner is an extension declared inside VkRepository, so it can only be called in
        // this scope.
        with(VkRepository) {
            assertEquals("Club", listOf(photo).toStoryOwner(users, groups).ownerObject.name)
            assertThrows(IllegalArgumentException::class.java) { listOf(photo).toStoryOwner(users, emptyList()) }
        }
    }
}
