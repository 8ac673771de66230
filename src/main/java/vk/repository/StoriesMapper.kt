package vk.repository

import api.ApiError
import k5.n_2
import k5.p_2
import response.StoriesResponse
import ru.nordetia.vkapi.model.StoriesOwner

internal object StoriesMapper {

    fun map(it: StoriesResponse): p_2<ApiResult> {

        // A null payload becomes a Failure, using the response error or else code 1.
        val result = it.payload?.run {

            val stories = ArrayList<StoriesOwner>()

            // The output order is each container's own list first, then its grouped lists.
            containers.forEach { container ->

                val storyList = container.storyList
                if (storyList != null) {
                    // A throw from toStoryOwner is not caught here, so it fails the whole mapping.
                    val owner = VkRepository.run { storyList.toStoryOwner(users, groups) }
                    stories.add(owner)
                }

                val groupedStories = container.groupedStories
                if (groupedStories != null) {
                    groupedStories.forEach { group ->

                        val groupList = group.storyList
                        if (groupList != null) {
                            val owner = VkRepository.run { groupList.toStoryOwner(users, groups) }
                            stories.add(owner)
                        }
                    }
                }
            }

            // The result is a Success even when no container had stories.
            ApiResult.Success(stories)

        } ?: ApiResult.Failure(it.error ?: ApiError(1, "Unexpected error"))

        return n_2.j(result)
    }
}
