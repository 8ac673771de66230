/*
 * Drives a story search screen: a typed link or screen name is validated, resolved to a user or
 * group owner, and that owner's stories are fetched and the first owner is saved to the session
 * store. Screen state combines a local loading flag with the session's stories, mapped to one
 * preview item per owner. One-off results such as alerts, navigation and failures go out through a
 * separate event stream. The RxJava chain runs the network steps on the io scheduler and delivers
 * results on the main thread, while state and events are pushed through coroutine flows in
 * viewModelScope. A search that fails with a network or unexpected error is remembered, so
 * relaunchPendingSearch can repeat it with the same link.
 */
package app.stories

import app.common.SessionStore
import app.services.AppServices
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.util.AnalyticsEvents
import app.util.ErrorHandler
import com.google.firebase.crashlytics.FirebaseCrashlytics
import owner.Owner
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import ru.nordetia.storiesvk.R.string as StringIds
import ru.nordetia.vkapi.model.ScreenNameResolve
import ru.nordetia.vkapi.model.StoriesOwner
import ru.nordetia.vkapi.model.response.VkApiError
import vk.repository.ApiResult
import vk.repository.Repository
import vk.repository.VkRepository
import vk.repository.getOrThrow

class StorySearchViewModel private constructor(
    private val repository: Repository = VkRepository,
    private val sessionStore: SessionStore = SessionStore,
    private val analytics: AnalyticsEvents = AppServices.getAnalytics(),
    width: Int,
) : ViewModel() {

    // Preview images are requested at a third of the window width.
    private val previewWidth = width / 3

    /**
     * Holds only the loading flag the UI sees, because its stories field is always replaced in
     * state by the mapped session list.
     */
    private val sourceState = MutableStateFlow(StoriesFeedState())
    /**
     * Session owners become preview items, and a null list from mapToStoryItems becomes an empty
     * list.
     */
    private val feedItems: Flow<List<FeedItemUi>> = sessionStore.stories.map { it.mapToStoryItems().orEmpty() }
    /**
     * With no replay, events emitted while nothing collects are lost; the one-slot buffer lets an
     * emit go through without waiting for a slow collector.
     */
    private val eventChannel = MutableSharedFlow<FeedEvent>(extraBufferCapacity = 1)

    /**
     * A change in either the loading state or the session stories yields a new combined state.
     */
    val state: Flow<StoriesFeedState> = combine(
        sourceState,
        feedItems,
    ) { source, items ->
        source.copy(stories = items)
    }

    val events: SharedFlow<FeedEvent> = eventChannel.asSharedFlow()

    /**
     * Keeps one item per owner, built from that owner's first story; owners with no stories are
     * dropped, so three owners of which one has none give two items.
     */
    private fun List<StoriesOwner>?.mapToStoryItems(): List<FeedItemUi>? = this?.mapNotNull {
        val firstStory = it.storyList.firstOrNull()
        if (firstStory != null) {
            FeedItemUi(it.ownerObject.name, it.ownerObject.photoUrl, firstStory.getPreviewImageUrl(previewWidth))
        } else {
            null
        }
    }

    /**
     * Set only by the network and unexpected-error branches of loadStory; null means there is
     * nothing to relaunch.
     */
    private var pendingAction: PendingAction? = null
    /**
     * Last link passed to loadStory; read by relaunchPendingSearch.
     */
    private var searchableLink: String? = null
    private var linkDisposable: Disposable? = null

    /**
     * Throws IllegalStateException if a relaunch is pending but the link has been cleared. The
     * pending flag is cleared either way, so one call relaunches at most once.
     */
    fun relaunchPendingSearch() {
        if (pendingAction == PendingAction.RELAUNCH_SEARCH_BY_LINK) {
            loadStory(checkNotNull(searchableLink) { "Searchable link is null." })
        }
        pendingAction = null
    }

    fun search(link: String) {
        // Cancels any load still running, so a result for an older link can't arrive after the new
        // search starts.
        linkDisposable?.dispose()
        val validationResult = validateLink(link)
        when {
            validationResult.readyLink != null -> loadStory(validationResult.readyLink)
            validationResult.error != null -> emitValidationError(validationResult.error)
            else -> error("Unreachable state: link & error can't be null at the same time.")
        }
    }

    /**
     * Logs the view with source "feed" before navigating to the story at position.
     */
    fun openFeed(position: Int) {
        analytics.logViewStory("feed")
        emitEvent(FeedEvent.NavigateToFeedStory(position))
    }

    override fun onCleared() {
        super.onCleared()
        // Stops an in-flight load so its callbacks don't run after the ViewModel is gone.
        linkDisposable?.dispose()
    }

    /**
     * Events are launched in viewModelScope, so nothing is sent once that scope is cancelled.
     */
    private fun emitEvent(event: FeedEvent) {
        viewModelScope.launch {
            eventChannel.emit(event)
        }
    }

    private fun emitValidationError(type: LinkValidationResult.ErrorType) {
        when (type) {
            LinkValidationResult.ErrorType.EMPTY -> emitEvent(
                FeedEvent.ShowAlert(
                    TextResource.FormattedText(StringIds.emptyLinkTitle),
                    body = TextResource.FormattedText(StringIds.emptyLinkMessage),
                ),
            )

            LinkValidationResult.ErrorType.INVALID -> emitEvent(
                FeedEvent.ShowAlert(
                    TextResource.FormattedText(StringIds.invalidLinkTitle),
                    body = TextResource.FormattedText(StringIds.invalidLinkMessage),
                ),
            )
        }
    }

    private fun validateLink(link: String): LinkValidationResult {
        return when {
            link.isEmpty() || link.endsWith("vk.com/") ->
                LinkValidationResult(null, LinkValidationResult.ErrorType.EMPTY)

            // Only the text between the first and second "vk.com/" is kept, so "vk.com/a/vk.com/b"
            // gives "a/".
            link.contains("vk.com/") -> {
                val readyLink = Regex("vk\\.com/").split(link, 0)
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()[1]
                LinkValidationResult(readyLink, null)
            }

            link.contains("http") ->
                LinkValidationResult(null, LinkValidationResult.ErrorType.INVALID)

            else -> LinkValidationResult(link, null)
        }
    }

    /**
     * The link is stored before the request, so a failed search can be relaunched with it.
     */
    private fun loadStory(link: String) {
        searchableLink = link
        linkDisposable = resolveOwner(link)
            .flatMapSingle { owner -> repository.getStories(owner.ownerId, true, arrayOf("photo_50")) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Loading is set by copying the current value, which keeps any other fields;
                // doFinally clears it after success, error or disposal.
                viewModelScope.launch { sourceState.emit(sourceState.value.copy(isLoading = true)) }
            }
            .doFinally { viewModelScope.launch { sourceState.emit(sourceState.value.copy(isLoading = false)) } }
            .subscribe(
                { result ->
                    when (result) {
                        is ApiResult.Success -> {
                            // Only the first owner in the stories response is saved; an empty
                            // response saves null and shows the not-found alert without a title.
                            val owner = result.value.firstOrNull()
                            sessionStore.saveOwner(owner)
                            emitEvent(
                                if (owner != null) {
                                    analytics.logViewStory("search")
                                    FeedEvent.Dismissed
                                } else {
                                    FeedEvent.ShowAlert(
                                        null,
                                        body = TextResource.FormattedText(StringIds.ownerNotFoundMessage),
                                    )
                                },
                            )
                            // Cleared only on success, together with any pending retry. After any
                            // failure the link stays available for a retry.
                            searchableLink = null
                            pendingAction = null
                        }

                        is ApiResult.Failure -> emitEvent(FeedEvent.ApiFailure(result.error))
                    }
                },
                { throwable ->
                    emitEvent(
                        when {
                            // Error code -1000 gets the generic API alert, while any other
                            // VkApiError is passed on as it is.
                            throwable is VkApiError && throwable.errorCode == -1000 -> FeedEvent.ShowAlert(
                                TextResource.FormattedText(StringIds.apiErrorTitle),
                                TextResource.FormattedText(StringIds.apiErrorMessage),
                            )

                            throwable is VkApiError -> FeedEvent.ApiFailure(throwable)
                            // Network errors mark the search for relaunch and forward the
                            // throwable unchanged.
                            ErrorHandler.isNetworkError(throwable) -> {
                                pendingAction = PendingAction.RELAUNCH_SEARCH_BY_LINK
                                FeedEvent.ThrowableFailure(throwable)
                            }

                            else -> {
                                // Keys are set before recordException so the report carries the
                                // action and the searched link.
                                FirebaseCrashlytics.getInstance().apply {
                                    setCustomKey("action", "searchStory")
                                    setCustomKey("search_link", link)
                                    recordException(throwable)
                                }
                                pendingAction = PendingAction.RELAUNCH_SEARCH_BY_LINK
                                FeedEvent.ShowAlert(
                                    TextResource.FormattedText(StringIds.unexpectedErrorTitle),
                                    TextResource.FormattedText(StringIds.unexpectedErrorMessage),
                                )
                            }
                        },
                    )
                },
            )
    }

    /**
     * A failed resolve is thrown inside flatMap, which RxJava turns into an error signal that
     * reaches loadStory's error handler. The resolved type picks either the users lookup or the
     * groups lookup, each with the same id and photo field.
     */
    private fun resolveOwner(screenName: String): Maybe<Owner> = repository.resolveScreenName(screenName)
        .flatMap { resolveResult ->
            when (resolveResult) {
                is ApiResult.Success -> {
                    val resolveInfo = resolveResult.value
                    val ids = arrayOf(resolveInfo.objectId)
                    val photoFields = arrayOf("photo_50")
                    if (resolveInfo.type == ScreenNameResolve.USER_TYPE) {
                        repository.getUsers(ids, photoFields)
                    } else {
                        repository.getGroupsByIds(ids, photoFields)
                    }
                }

                is ApiResult.Failure -> throw resolveResult.error
            }
        }
        .flatMapMaybe { StoryOwnerMapper.mapOwner(it) }

    /**
     * relaunchPendingSearch acts only on RELAUNCH_SEARCH_BY_LINK.
     */
    private enum class PendingAction {
        NOTHING,
        RELAUNCH_SEARCH_BY_LINK,
    }

    /**
     * Turns an owners response into a Maybe holding the first owner, or an empty Maybe if there is
     * none, in which case loadStory's chain makes no stories request.
     */
    private object StoryOwnerMapper {
        fun mapOwner(ownerResponse: ApiResult<List<Owner>>): Maybe<Owner> {
            val owner = ownerResponse.getOrThrow().value.firstOrNull()
            return if (owner != null) {
                Maybe.just(owner)
            } else {
                Maybe.empty()
            }
        }
    }

    /**
     * search treats both fields being null as unreachable, because validateLink always sets one of
     * them.
     */
    private data class LinkValidationResult(
        val readyLink: String? = null,
        val error: ErrorType? = null,
    ) {
        enum class ErrorType {
            EMPTY,
            INVALID,
        }
    }

    /**
     * The private constructor makes this factory the way to build the ViewModel; it passes only
     * the width and leaves the other dependencies at their defaults. A width of 1080 gives a
     * preview width of 360.
     */
    @Suppress("UNCHECKED_CAST")
    class Factory(private val width: Int) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // A zero or negative window width would give a zero or negative preview width in
            // preview requests.
            if (width <= 0) {
                error("Unsupported Window width: $width")
            }
            return StorySearchViewModel(width = width) as T
        }
    }
}
