package vk.repository

import api.ApiError

/**
 * Success.value has type Any?, so callers cast it themselves.
 */
sealed class ApiResult {

    class Success(
        val value: Any?
    ) : ApiResult()


    class Failure(
        val error: ApiError
    ) : ApiResult()
}
