package vk.repository

import api.ApiError
import api.ApiResponse
import k5.n_2
import profile.OwnerProfile
import ru.nordetia.vkapi.model.Story
import ru.nordetia.vkapi.model.StoriesOwner

object VkRepository : Repository {

    private val client = VkClient()
    
    override fun getUsers(ids: Array<Long>, fields: Array<String>?): n_2<ApiResult> =
        client.api.getUsers(ids, fields).g(UsersMapper::map)
    
    override fun getGroupsByIds(ids: Array<Long>, fields: Array<String>?): n_2<ApiResult> =
        client.api.getGroupByIds(ids, fields).g(GroupsMapper::map)
    
    /**
     * ErrorMapper runs before ResolveMapper, so an m4.n_2 failure reaches ResolveMapper as a
     * response and ends up as a Failure.
     */
    override fun resolveScreenName(screenName: String): n_2<ApiResult> =
        client.api.resolveScreenName(screenName).l(ErrorMapper::map).g(ResolveMapper::map)
    
    override fun getStories(ownerId: Long?, extended: Boolean, fields: Array<String>?): n_2<ApiResult> =
        client.api.getStories(ownerId, extended, fields).g(StoriesMapper::map)

    internal fun <T> ApiResponse<T>.toResult(): ApiResult {
        return if (response != null) {
            ApiResult.Success(response)
        } else {
            // A response with neither a body nor an error becomes code 1.
            ApiResult.Failure(error ?: ApiError(1, "UnexpectedError"))
        }
    }

    internal fun List<Story>.dropHidden(): List<Story> {
        return filterNot(Story::isExpired)
    }

    // Positive owner ids belong to users, all others to groups
    internal fun List<Story>.toStoryOwner(
        users: List<OwnerProfile>,
        groups: List<OwnerProfile>
    ): StoriesOwner {

        // first() throws NoSuchElementException on an empty list.
        val ownerId = first().ownerId
        // Owner id 0 is looked up among the groups.
        val owners = if (ownerId > 0) users else groups
        // A missing owner throws and fails the whole mapping.
        val owner = owners.find { it.id == ownerId } ?: throw IllegalArgumentException("Stories owner not found")
        // Expired stories are dropped after the owner lookup, so an owner may end up with no
        // stories.
        val stories = dropHidden()

        return StoriesOwner(owner, stories)
    }
}
