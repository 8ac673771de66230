/*
 * Wraps a users response in an ApiResult inside a Single, so VkRepository can flatMap the API call
 * into it.
 */
package vk.repository

import io.reactivex.Single
import io.reactivex.SingleSource
import ru.nordetia.vkapi.model.User
import ru.nordetia.vkapi.model.response.type.VkRespList

internal object UsersMapper {

    fun map(apiResponse: VkRespList<User>): SingleSource<ApiResult<List<User>>> {
        return Single.just(VkRepository.run { apiResponse.toResult() })
    }
}
