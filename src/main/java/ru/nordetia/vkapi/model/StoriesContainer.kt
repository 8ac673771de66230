/*
 * Recursive story container; both lists are nullable, and grouped nests further containers.
 */
package ru.nordetia.vkapi.model

import com.google.gson.annotations.SerializedName

data class StoriesContainer(
    @SerializedName("stories") val storyList: List<Story>?,
    @SerializedName("grouped") val groupedStories: List<StoriesContainer>?
)
