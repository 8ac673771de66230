package session

import ru.nordetia.vkapi.model.User

/**
 * The signed-in user's access token, sent with every API request, and the user once loaded.
 */
object UserStore {

    @Volatile
    var token: String = ""
        private set

    var user: User? = null
        private set

    fun setToken(value: String) {
        token = value
    }

    fun setUser(value: User) {
        user = value
    }
}
