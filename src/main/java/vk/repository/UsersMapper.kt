package vk.repository

import k5.n_2
import k5.p_2
import response.ProfilesResponse

internal object UsersMapper {

    /**
     * An API error comes back as a Failure value, not as a thrown error.
     */
    fun map(it: ProfilesResponse): p_2<ApiResult> {
        return n_2.j(VkRepository.run { it.toResult() })
    }
}
