package vk.repository

import api.ApiError
import api.ApiResponse
import k5.n_2
import k5.p_2

internal object ErrorMapper {

    // Turns an m4.n_2 failure into a "page not found" response; other errors pass through
    fun map(it: Throwable): p_2<ApiResponse<ResolveResponse?>> {
        // The -1000 error with no response makes toResult yield a Failure.
        return if (it is m4.n_2) {
            n_2.j(ApiResponse(error = ApiError(-1000, "Страница не найдена")))
        } else {
            // Any other throwable stays an error and is passed on unchanged.
            n_2.e(it)
        }
    }
}
