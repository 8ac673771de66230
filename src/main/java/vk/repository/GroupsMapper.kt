/*
 * Wraps a groups response in an ApiResult inside a Single, so VkRepository can flatMap the API
 * call into it.
 */
package vk.repository

import io.reactivex.Single
import io.reactivex.SingleSource
import ru.nordetia.vkapi.model.Community
import ru.nordetia.vkapi.model.response.type.VkRespList

internal object GroupsMapper {

    fun map(apiResponse: VkRespList<Community>): SingleSource<ApiResult<List<Community>>> {
        // run brings VkRepository's member extension toResult into scope.
        return Single.just(VkRepository.run { apiResponse.toResult() })
    }
}
