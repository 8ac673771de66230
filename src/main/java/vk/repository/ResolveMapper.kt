/*
 * Turns a screen-name resolve response into an ApiResult inside a Single, for use in
 * VkRepository's flatMap.
 */
package vk.repository

import io.reactivex.Single
import io.reactivex.SingleSource
import ru.nordetia.vkapi.model.ScreenNameResolve
import ru.nordetia.vkapi.model.response.VkResponse

internal object ResolveMapper {

    fun map(apiResponse: VkResponse<ScreenNameResolve>): SingleSource<ApiResult<ScreenNameResolve>> {
        // A null response gives a Failure with the API's error.
        return Single.just(VkRepository.run { apiResponse.toResult() })
    }
}
