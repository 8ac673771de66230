package app.common

import kotlinx.coroutines.flow.MutableStateFlow
import ru.nordetia.vkapi.model.StoriesOwner
import ru.nordetia.vkapi.model.User

/**
 * What the signed-in session has loaded; cleared when the main screen finishes or on logout.
 */
object SessionStore {

    /** Friends' and communities' stories, null until the main screen loads them. */
    val stories = MutableStateFlow<List<StoriesOwner>?>(null)

    /** The owner found by search, shown by the story viewer. */
    var selectedStories: StoriesOwner? = null
        private set

    val userHolder = MutableStateFlow<User?>(null)

    fun saveOwner(owner: StoriesOwner?) {
        selectedStories = owner
    }

    fun clear() {
        stories.value = null
        selectedStories = null
        userHolder.value = null
    }
}
