package vk.repository

import api.ApiResponse
import k5.n_2
import k5.p_2

internal object ResolveMapper {

    /**
     * A null response becomes a Failure, including the -1000 page-not-found case.
     */
    fun map(it: ApiResponse<ResolveResponse?>): p_2<ApiResult> {
        return n_2.j(VkRepository.run { it.toResult() })
    }
}
