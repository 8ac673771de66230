/*
 * Implements Repository on the Retrofit api of one VkClient, and each call passes its Single
 * through a mapper that builds an ApiResult. API errors therefore arrive as Failure values, while
 * transport errors still make the Single fail. The mappers reach toResult, dropExpired and
 * toStoryOwner through VkRepository.run.
 */
package vk.repository

import io.reactivex.Single
import owner.Owner
import ru.nordetia.vkapi.model.Community
import ru.nordetia.vkapi.model.ScreenNameResolve
import ru.nordetia.vkapi.model.User
import ru.nordetia.vkapi.model.response.VkApiError
import ru.nordetia.vkapi.model.response.VkResponse
import ru.nordetia.vkapi.model.Story
import ru.nordetia.vkapi.model.StoriesOwner

object VkRepository : Repository {

    /**
     * Built once, so every call shares the same OkHttp client and its interceptor.
     */
    private val client = VkClient()
    
    override fun getUsers(ids: Array<Long>, fields: Array<String>?): Single<ApiResult<List<User>>> =
        client.api.getUsers(ids, fields).flatMap(UsersMapper::map)
    
    override fun getGroupsByIds(ids: Array<Long>, fields: Array<String>?): Single<ApiResult<List<Community>>> =
        client.api.getGroupByIds(ids, fields).flatMap(GroupsMapper::map)
    
    /**
     * ErrorMapper runs before ResolveMapper, so a JsonSyntaxException reaches ResolveMapper as a
     * response and ends up as a Failure.
     */
    override fun resolveScreenName(screenName: String): Single<ApiResult<ScreenNameResolve>> =
        client.api.resolveScreenName(screenName).onErrorResumeNext(ErrorMapper::map).flatMap(ResolveMapper::map)
    
    override fun getStories(ownerId: Long?, extended: Boolean, fields: Array<String>?): Single<ApiResult<List<StoriesOwner>>> =
        client.api.getStories(ownerId, extended, fields).flatMap(StoriesMapper::map)

    /**
     * A non-null response always wins, even if an error is also set. With neither present, the
     * result is a Failure with code 1.
     */
    internal fun <T> VkResponse<T>.toResult(): ApiResult<T> {
        return if (response != null) {
            ApiResult.Success(response)
        } else {
            ApiResult.Failure(error ?: VkApiError(1, "UnexpectedError"))
        }
    }

    internal fun List<Story>.dropExpired(): List<Story> {
        return filterNot(Story::isExpiredStory)
    }

    // Positive owner ids belong to users, all others to groups
    internal fun List<Story>.toStoryOwner(
        users: List<Owner>,
        groups: List<Owner>
    ): StoriesOwner {

        // first() throws on an empty list, and the owner comes from the first story only: ownerId
        // 5 searches users, while -5 searches groups.
        val ownerId = first().ownerId
        val owners = if (ownerId > 0) users else groups
        val owner = owners.find { it.ownerId == ownerId } ?: throw IllegalArgumentException("Stories owner not found")
        // Expired stories are dropped after the owner lookup, so an owner whose stories have all
        // expired is returned with an empty list.
        val stories = dropExpired()

        return StoriesOwner(owner, stories)
    }
}
