/*
 * Pairs an owner object with the list of its stories.
 */
package ru.nordetia.vkapi.model

import owner.Owner

data class StoriesOwner(val ownerObject: Owner, val storyList: List<Story>)
