package ru.nordetia.vkapi.model

import owner.Owner

/**
 * Pairs any Owner, user or community, with its list of stories.
 */
data class StoriesOwner(val owner: Owner, val stories: List<Story>)
