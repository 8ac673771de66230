/*
 * Gson-mapped story whose type string selects whether URLs come from its photo or its video;
 * expired stories raise ExpiredStoryException and any other type raises NotImplementedError.
 */
package ru.nordetia.vkapi.model

import com.google.gson.annotations.SerializedName
import exception.ExpiredStoryException
import util.CollectionUtils

class Story(
    @SerializedName("id") val storyId: Long,
    @SerializedName("owner_id") val ownerId: Long,
    @SerializedName("date") val date: Long,
    @SerializedName("is_expired") val isExpired: Boolean? = false,
    @SerializedName("type") val type: String?,
    @SerializedName("photo") val photo: Photo?,
    @SerializedName("video") val video: Video?
) {

    val isVideo: Boolean
        get() = type == VIDEO_TYPE

    val isPhoto: Boolean
        get() = type == PHOTO_TYPE

    /**
     * A null isExpired counts as not expired.
     */
    val isExpiredStory: Boolean
        get() = isExpired == true

    val srcUrl: String
        get() = when {
            // Checks run in order, so a photo or video story is served even when it is also marked
            // expired; a photo uses its first listed size.
            isPhoto -> photo!!.sizes.first().url
            isVideo -> video!!.src
            isExpiredStory -> throw ExpiredStoryException()
            else -> throw NotImplementedError("getSrcUrl Unexpected story type: " +
                    "$type; ownerId = $ownerId; id = $storyId; date = $date")
        }

    /**
     * Delegates to CollectionUtils.findClosestElementOfArray with the signed difference between
     * each entry's width and imageWidth, e.g. width 604 against imageWidth 600 gives 4.
     */
    fun getPreviewImageUrl(imageWidth: Int): String =
        when {
            isPhoto -> CollectionUtils.findClosestElementOfArray(photo!!.sizes) { it.width - imageWidth }.url
            isVideo -> CollectionUtils.findClosestElementOfArray(video!!.firstFrames) { it.width - imageWidth }.url
            isExpiredStory -> throw ExpiredStoryException()
            else -> throw NotImplementedError("getPreviewImageUrl Unexpected story type: " +
                    "$type; ownerId = $ownerId; id = $storyId; date = $date")
        }

    private companion object {
        @Deprecated("") const val PHOTO_TYPE = "photo"
        @Deprecated("") const val VIDEO_TYPE = "video"
    }
}
