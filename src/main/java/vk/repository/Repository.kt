/*
 * Declares the VK data calls the app makes. Each returns an RxJava Single of ApiResult, which
 * callers unwrap, for instance with getOrThrow, to reach the Success or the thrown error.
 */
package vk.repository

import io.reactivex.Single
import ru.nordetia.vkapi.model.Community
import ru.nordetia.vkapi.model.ScreenNameResolve
import ru.nordetia.vkapi.model.StoriesOwner
import ru.nordetia.vkapi.model.User

interface Repository {

    fun getUsers(ids: Array<Long>, fields: Array<String>?): Single<ApiResult<List<User>>>

    fun getGroupsByIds(ids: Array<Long>, fields: Array<String>?): Single<ApiResult<List<Community>>>

    fun resolveScreenName(screenName: String): Single<ApiResult<ScreenNameResolve>>

    fun getStories(ownerId: Long?, extended: Boolean, fields: Array<String>?): Single<ApiResult<List<StoriesOwner>>>
}
