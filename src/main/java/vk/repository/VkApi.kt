/*
 * Maps four VK API methods to Retrofit GET requests whose query parameters carry ids, fields and
 * flags. Each response arrives as a Single of a VK response wrapper.
 */
package vk.repository

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query
import ru.nordetia.vkapi.model.Community
import ru.nordetia.vkapi.model.ScreenNameResolve
import ru.nordetia.vkapi.model.StoriesContainer
import ru.nordetia.vkapi.model.User
import ru.nordetia.vkapi.model.response.VkResponse
import ru.nordetia.vkapi.model.response.type.VkRespCountedListExt
import ru.nordetia.vkapi.model.response.type.VkRespList

interface VkApi {

    /**
     * Retrofit adds each array element as its own query parameter with the same name.
     */
    @GET("users.get")
    fun getUsers(@Query("user_ids") ids: Array<Long>, @Query("fields") fields: Array<String>?): Single<VkRespList<User>>

    @GET("groups.getById")
    fun getGroupByIds(@Query("group_ids") ids: Array<Long>, @Query("fields") fields: Array<String>?): Single<VkRespList<Community>>

    @GET("utils.resolveScreenName")
    fun resolveScreenName(@Query("screen_name") screenName: String): Single<VkResponse<ScreenNameResolve>>

    /**
     * Retrofit leaves a null owner_id or fields out of the request.
     */
    @GET("stories.get")
    fun getStories(
        @Query("owner_id") ownerId: Long?,
        @Query("extended") extended: Boolean,
        @Query("fields") fields: Array<String>?
    ): Single<VkRespCountedListExt<StoriesContainer>>
}
