package app.stories

/**
 * One cell of the feed grid: an owner with stories and the preview of its first story.
 */
data class FeedItemUi(val name: String, val avatarUrl: String, val previewUrl: String)
