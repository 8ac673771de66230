package vk.repository

import ru.nordetia.vkapi.model.response.VkApiError

/**
 * Success.value has the type the call returns; a Failure carries the API's error.
 */
sealed class ApiResult<out T> {

    class Success<T>(
        val value: T
    ) : ApiResult<T>()


    class Failure(
        val error: VkApiError
    ) : ApiResult<Nothing>()
}
