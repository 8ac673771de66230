package vk.repository

import com.google.gson.JsonSyntaxException
import io.reactivex.Single
import io.reactivex.SingleSource
import ru.nordetia.vkapi.model.ScreenNameResolve
import ru.nordetia.vkapi.model.response.VkApiError
import ru.nordetia.vkapi.model.response.VkResponse

internal object ErrorMapper {

    // Turns a JsonSyntaxException (the API's {"response":[]} for an unknown name) into a "page not found" response; other errors pass through
    fun map(throwable: Throwable): SingleSource<VkResponse<ScreenNameResolve>> {
        // The -1000 error with no response makes toResult yield a Failure.
        return if (throwable is JsonSyntaxException) {
            Single.just(VkResponse(null, VkApiError(-1000, "Страница не найдена")))
        } else {
            // Any other throwable stays an error and is passed on unchanged.
            Single.error(throwable)
        }
    }
}
