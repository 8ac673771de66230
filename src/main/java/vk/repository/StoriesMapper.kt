/*
 * Flattens a stories response into one StoriesOwner per story list, covering both a container's
 * own list and its grouped lists. Each owner is looked up among the profiles and groups returned
 * with the response. Without a response body, the result is a Failure with the API's error or a
 * fallback error.
 */
package vk.repository

import io.reactivex.Single
import io.reactivex.SingleSource
import ru.nordetia.vkapi.model.StoriesContainer
import ru.nordetia.vkapi.model.StoriesOwner
import ru.nordetia.vkapi.model.response.VkApiError
import ru.nordetia.vkapi.model.response.type.VkRespCountedListExt

internal object StoriesMapper {

    fun map(apiResponse: VkRespCountedListExt<StoriesContainer>): SingleSource<ApiResult<List<StoriesOwner>>> {

        val result = apiResponse.response?.run {

            val stories = ArrayList<StoriesOwner>()

            items.forEach { container ->

                val storyList = container.storyList
                if (storyList != null) {
                    // toStoryOwner throws when the owner is missing or the list is empty; the
                    // exception leaves map, so VkRepository's flatMap makes the Single fail
                    // instead of producing a Failure.
                    val owner = VkRepository.run { storyList.toStoryOwner(profiles, groups) }
                    stories.add(owner)
                }

                val groupedStories = container.groupedStories
                if (groupedStories != null) {
                    groupedStories.forEach { grouped ->

                        val groupedList = grouped.storyList
                        if (groupedList != null) {
                            val owner = VkRepository.run { groupedList.toStoryOwner(profiles, groups) }
                            stories.add(owner)
                        }
                    }
                }
            }

            // Output order follows the response, with each container's own list placed before its
            // grouped lists.
            ApiResult.Success(stories)

        } ?: ApiResult.Failure(apiResponse.error ?: VkApiError(1, "Unexpected error"))

        return Single.just(result)
    }
}
