/*
 * Immutable UI snapshot of the feed; defaults mean not loading, empty list.
 */
package app.stories

data class StoriesFeedState(
    val isLoading: Boolean = false,
    val stories: List<FeedItemUi> = emptyList()
)
