/*
 * Closed set of feed outcomes: dismissal, API or thrown failures, navigation to a story position,
 * and an alert whose title may be null.
 */
package app.stories

import ru.nordetia.vkapi.model.response.VkApiError

sealed class FeedEvent {

    object Dismissed: FeedEvent()

    class ApiFailure(val apiError: VkApiError): FeedEvent()

    class ThrowableFailure(val error: Throwable): FeedEvent()

    data class NavigateToFeedStory(val position: Int): FeedEvent()

    data class ShowAlert(val title: TextResource?, val body: TextResource): FeedEvent()
}
